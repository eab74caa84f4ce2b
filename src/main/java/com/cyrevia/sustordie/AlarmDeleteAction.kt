/*
 * Deletes one alarm by position: cancels its schedule, drops it from a copy of the list, and
 * passes that copy on to persistAlarms.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.runtime.MutableState

internal class AlarmDeleteAction(
    private val context: Context,
    private val index: Int,
    private val alarms: MutableState<List<AlarmItem>>,
    private val store: Store
) : () -> Unit {
    override fun invoke() {
        // Cancelling comes first, while the index still refers to this alarm.
        AlarmScheduler.cancelAlarm(context, index)
        val newList = alarms.value.toMutableList()
        // An index outside the list throws IndexOutOfBoundsException here, after the cancel call
        // has already run.
        newList.removeAt(index)
        persistAlarms(store, context, alarms, newList)
    }
}
