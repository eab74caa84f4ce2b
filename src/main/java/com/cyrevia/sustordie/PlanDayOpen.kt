/*
 * Binds a day-open callback to one day as a no-argument action.
 */
package com.cyrevia.sustordie

internal class PlanDayOpen(
    private val onOpenDay: (PlanDay) -> Unit,
    private val day: PlanDay
) : () -> Unit {
    override fun invoke() {
        onOpenDay(day)
    }
}
