/*
 * Writes its fixed minute value into the shared selection, with one instance per choice.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class SetSelectedMinutesAction(
    private val minutes: Int,
    private val selectedMinutes: MutableState<Int>
) : () -> Unit {

    override fun invoke() {
        selectedMinutes.value = minutes
    }
}
