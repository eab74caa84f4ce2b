/*
 * Lays out the controls below the alarm rows, with spacers separating an add section from a test
 * section. The add button runs an AddAlarmAction built over the same edit, error and dialog state
 * the rows use, while the test button's TestWakeAction needs only the context.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Footer after the alarm rows: the add button, then the test section that opens the wake screen
 * in test mode.
 */
@Composable
internal fun LazyItemScope.AlarmsScreenFooter(
    alarms: MutableState<List<AlarmItem>>,
    editingIndex: MutableState<Int?>,
    editHour: MutableState<Int>,
    editMinute: MutableState<Int>,
    editIsPm: MutableState<Boolean>,
    editLabel: MutableState<String>,
    editNotify: MutableState<Boolean>,
    editHeader: MutableState<String>,
    saveError: MutableState<String>,
    showEditDialog: MutableState<Boolean>,
    context: Context
) {
    Spacer(modifier = Modifier.height(8.dp))
    // remember keeps one AddAlarmAction across recompositions, built from the state holders passed
    // in on first composition; the button reads "New alarm".
    Button(onClick = remember { AddAlarmAction(alarms, editingIndex, editHour, editMinute, editIsPm, editLabel, editNotify, editHeader, saveError, showEditDialog) }, content = { Text(text = "নতুন অ্যালার্ম") })
    Spacer(modifier = Modifier.height(12.dp))
    Text(text = "বেসিন প্রমাণ পরীক্ষা", fontSize = 16.sp, fontWeight = FontWeight.Bold)
    // TestWakeAction is rebuilt on every recomposition, unlike the remembered add action.
    Button(onClick = TestWakeAction(context), content = { Text(text = "পরীক্ষা শুরু") })
    Text(text = "পরীক্ষা মোডে আসল অ্যালার্ম বাজবে না, ০৫:৪৫ বদলাবে না।", color = SustText2, fontSize = 12.sp)
    // Tells the user that Focus blocking needs SUST OR DIE switched on under Accessibility.
    Text(text = "Focus ব্লক করতে Accessibility-তে SUST OR DIE On লাগবে।", fontSize = 13.sp, fontWeight = FontWeight.Bold)
    Spacer(modifier = Modifier.height(24.dp))
}
