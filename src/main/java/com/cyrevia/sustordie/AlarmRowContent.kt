/*
 * Draws one alarm as a list row. A text column on the left shows the 12-hour time, the label,
 * whether a custom sound is set and the notification state. An enable switch and edit and delete
 * buttons follow on the right. The switch, edit and delete controls each get a callable object
 * built from the same index and list state. The edit action also receives the shared edit-dialog
 * states, so it can fill them for this position.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AlarmRowContent(
    private val alarm: AlarmItem,
    private val index: Int,
    private val alarms: MutableState<List<AlarmItem>>,
    private val store: Store,
    private val context: Context,
    private val editingIndex: MutableState<Int?>,
    private val editHour: MutableState<Int>,
    private val editMinute: MutableState<Int>,
    private val editIsPm: MutableState<Boolean>,
    private val editLabel: MutableState<String>,
    private val editNotify: MutableState<Boolean>,
    private val editHeader: MutableState<String>,
    private val saveError: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) gives the text column all leftover width, which pushes the switch and
            // both buttons to the row's right edge.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)) {
                Text(formatTime12(alarm.time), fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(alarm.label, fontSize = 14.sp)
                // The caption depends only on whether soundUri is null; maxLines = 1 keeps the row
                // height steady.
                Text(
                    if (alarm.soundUri != null) "নিজের গান" else "ডিফল্ট শব্দ",
                    fontSize = 12.sp, color = SustText2, maxLines = 1
                )
                Text(
                    if (alarm.notify) "নোটিফিকেশন: চালু" else "নোটিফিকেশন: বন্ধ",
                    fontSize = 12.sp, color = SustText2
                )
            }
            Switch(
                checked = alarm.enabled,
                onCheckedChange = AlarmsToggleHandler(alarms, index, alarm, store, context),
                colors = SwitchDefaults.colors(
                    checkedThumbColor = SustNavy,
                    checkedTrackColor = SustGold,
                    checkedBorderColor = SustGold,
                    uncheckedThumbColor = SustText2,
                    uncheckedTrackColor = SustCardElev,
                    uncheckedBorderColor = SustDivider,
                )
            )
            // remember(index) keeps one edit action across recompositions and rebuilds it only
            // when the index changes; a change to the other arguments alone does not rebuild it.
            TextButton(onClick = remember(index) { AlarmsOpenEditAction(index, alarms, editingIndex, editHour, editMinute, editIsPm, editLabel, editNotify, editHeader, saveError, showEditDialog) }, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)) { Text("এডিট") }
            // This action is not remembered, so every recomposition creates a new one with the
            // current index.
            TextButton(onClick = AlarmDeleteAction(context, index, alarms, store), contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)) { Text("ডিলিট") }
        }
    }
}
