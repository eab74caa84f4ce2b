/*
 * Draws one alarm in a lazy list as a full-width card with rounded corners and the shared card
 * border, leaving the body to AlarmRowContent. Every state holder the screen owns is passed
 * through unchanged, from the alarms list and store to the edit fields, error text and dialog
 * flag, so changes made from the row land in the screen's own state.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As an extension on LazyItemScope, this can only be called from inside a lazy list item.
 */
@Composable
internal fun LazyItemScope.AlarmRow(
    alarm: AlarmItem,
    index: Int,
    alarms: MutableState<List<AlarmItem>>,
    store: Store,
    context: Context,
    editingIndex: MutableState<Int?>,
    editHour: MutableState<Int>,
    editMinute: MutableState<Int>,
    editIsPm: MutableState<Boolean>,
    editLabel: MutableState<String>,
    editNotify: MutableState<Boolean>,
    editHeader: MutableState<String>,
    saveError: MutableState<String>,
    showEditDialog: MutableState<Boolean>
) {
    // Both alarm and index go to the content so edits can address the alarm by position in alarms.
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), shape = RoundedCornerShape(22.dp), border = SustCardBorder, content = { with(AlarmRowContent(alarm, index, alarms, store, context, editingIndex, editHour, editMinute, editIsPm, editLabel, editNotify, editHeader, saveError, showEditDialog)) { Content() } })
}
