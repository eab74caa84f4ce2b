package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class RemoveMotivationAction(
    private val store: Store, private val motivations: MutableState<List<String>>, private val index: Int
) : Function0<
        Unit
        > {
    override fun invoke() {
        val v1: MutableList<String> = motivations.value.toMutableList()

        // An out-of-range index throws here, before the state or the store changes.
        v1.removeAt(index)
        motivations.value = v1
        store.saveMotivations(motivations.value)
    }
}
