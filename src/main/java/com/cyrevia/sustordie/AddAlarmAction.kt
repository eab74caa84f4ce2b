/*
 * Packs the alarm screen's ten shared Compose states into a no-argument function object, so a
 * click handler can forward them all to openAddAlarm without building a lambda.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

/**
 * Opens the add-alarm edit dialog.
 */
internal class AddAlarmAction(
    private val alarms: MutableState<List<AlarmItem>>,
    private val editingIndex: MutableState<Int?>,
    private val editHour: MutableState<Int>,
    private val editMinute: MutableState<Int>,
    private val editIsPm: MutableState<Boolean>,
    private val editLabel: MutableState<String>,
    private val editNotify: MutableState<Boolean>,
    private val editHeader: MutableState<String>,
    private val saveError: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * The state holders themselves are passed, not their current values, so anything openAddAlarm
     * writes into them is seen by every composable reading those holders.
     */
    override fun invoke() = openAddAlarm(alarms, editingIndex, editHour, editMinute, editIsPm, editLabel, editNotify, editHeader, saveError, showEditDialog)
}
