/*
 * Click handler that removes the motivation at index. It works on a copy of the list, publishes
 * the copy to the shared state, then saves it through store.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class RemoveMotivationAction(
    private val store: Store, private val motivations: MutableState<List<String>>, private val index: Int
) : Function0<
        Unit
        > {
    override fun invoke() {
        val remaining: MutableList<String> = motivations.value.toMutableList()

        // removeAt throws if index no longer fits the current list.
        remaining.removeAt(index)
        motivations.value = remaining
        store.saveMotivations(motivations.value)
    }
}
