package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class EditHourPrevious(private val editHour: MutableState<Int>) : () -> Unit {
    /**
     * Assumes editHour is in 1..12; 1 gives 11 % 12 + 1 = 12, and 12 gives 11.
     */
    override fun invoke() {
        // Steps back one hour, wrapping within 1..12
        editHour.value = (editHour.value + 10) % 12 + 1
    }
}
