package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class EditHourNext(private val editHour: MutableState<Int>) : () -> Unit {
    /**
     * Assumes 1..12; 12 gives 0 + 1 = 1, and 11 gives 12.
     */
    override fun invoke() {
        // Steps forward one hour, wrapping within 1..12
        editHour.value = editHour.value % 12 + 1
    }
}
