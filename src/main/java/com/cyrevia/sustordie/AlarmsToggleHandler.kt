/*
 * Acts as the callback for one alarm's on/off switch. It copies the list, replaces the entry at
 * index with the new enabled value, and hands the list to persistAlarms.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.runtime.MutableState

class AlarmsToggleHandler(
    private val alarms: MutableState<List<AlarmItem>>,
    private val index: Int,
    private val alarm: AlarmItem,
    private val store: Store,
    private val context: Context
) : (Boolean) -> Unit {
override fun invoke(enabled: Boolean) {
        // The new entry is copied from the captured alarm, not from alarms.value[index], so other
        // changes made to that entry since construction are overwritten.
        persistAlarms(store, context, alarms, alarms.value.toMutableList().also {
            it[index] = alarm.copy(enabled = enabled)
        })
}
}
