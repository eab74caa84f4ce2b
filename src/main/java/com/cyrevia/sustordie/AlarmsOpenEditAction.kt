/*
 * Turns opening the edit dialog for one alarm into a no-argument function object, usable wherever
 * a () -> Unit callback is expected. Each call forwards the fixed index and all the edit states to
 * alarmsScreenOpenEdit.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

class AlarmsOpenEditAction(
    private val index: Int,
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
override fun invoke() {
        alarmsScreenOpenEdit(alarms, editingIndex, editHour, editMinute, editIsPm, editLabel, editNotify, editHeader, saveError, showEditDialog, index)
}
}
