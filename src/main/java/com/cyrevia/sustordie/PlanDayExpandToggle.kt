package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

/**
 * Only one day can be expanded at a time; null means none is.
 */
internal class PlanDayExpandToggle(
    private val day: PlanDay,
    private val expanded: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        // Collapse the day if it is already expanded, otherwise expand it
        expanded.value = if (expanded.value == day.dayNo) null else day.dayNo
    }
}
