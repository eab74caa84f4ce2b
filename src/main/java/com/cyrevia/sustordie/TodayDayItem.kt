/*
 * Lazy list item that passes its plan, store, day, tickVersion and onTickChanged unchanged to
 * DayDetail and adds nothing of its own.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.TodayDayItem(
    plan: PlanData, store: Store,
    day: PlanDay, tickVersion: Int, onTickChanged: () -> Unit
) {
    DayDetail(
        plan = plan,
        store = store,
        day = day,
        tickVersion = tickVersion,
        onTickChanged = onTickChanged
    )
}
