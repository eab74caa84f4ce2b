/*
 * Renders the body of a dialog where the user picks a new 12-hour start time and previews how
 * every alarm will move. The hour, minute and AM/PM controls write straight into MutableState
 * holders passed in by the caller. newAnchor24 and delta arrive as plain values, so the preview
 * only changes when the caller recomposes this column with new ones. Save passes those same states
 * to ApplyAnchorShift, and Cancel only clears showAnchorDialog.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The MutableState parameters are read and written in place, so edits made here are visible to the
 * caller. delta and newAnchor24 are never recomputed inside this function.
 */
@Composable
internal fun AlarmsColumnContent(
    delta: Int,
    anchorHour: MutableState<Int>,
    anchorMinute: MutableState<Int>,
    newAnchor24: String,
    anchorIsPm: MutableState<Boolean>,
    alarms: MutableState<List<AlarmItem>>,
    store: Store,
    context: Context,
    anchorNote: MutableState<String>,
    showAnchorDialog: MutableState<Boolean>,
    // AlarmsScreen's local time-shifting function
    shiftTime: (String, Int) -> String,
) {
    // The column scrolls vertically because the preview adds one row per alarm and can outgrow the
    // dialog.
    Column(
        modifier = Modifier
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        Text("আজকে কয়টা বাজে পড়তে বসেছো?", fontSize = 17.sp,
            fontWeight = FontWeight.Bold)
        Text("এই সময়টা দিন শুরুর (০৬:০০-এর) জায়গায় বসবে। ০৫:৪৫ অ্যালার্ম সরবে না।",
            color = SustText2, fontSize = 13.sp)
        Spacer(Modifier.height(12.dp))
        // hour row, 12-hour clock wrapping between 1 and 12
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("ঘণ্টা", modifier = Modifier.width(56.dp), fontSize = 14.sp)
            // Stepping down wraps from 1 to 12. Any value at or below 1 also jumps to 12.
            OutlinedButton(onClick = {
                anchorHour.value = if (anchorHour.value <= 1) 12 else anchorHour.value - 1
            }) { Text("-") }
            // %02d pads single digits, so hour 7 shows as 07.
            Text("${String.format("%02d", anchorHour.value)}",
                modifier = Modifier.padding(horizontal = 8.dp),
                fontSize = 18.sp, fontWeight = FontWeight.Bold)
            OutlinedButton(onClick = {
                anchorHour.value = if (anchorHour.value >= 12) 1 else anchorHour.value + 1
            }) { Text("+") }
        }
        // minute row with quick +/-5/+/-30, wrapping within the hour
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("মিনিট", modifier = Modifier.width(56.dp), fontSize = 14.sp)
            // Adding 60 before subtracting keeps the left side non-negative, so % always gives
            // 0..59. For example, minute 10 gives (10+60-30)%60 = 40. The hour is not carried.
            OutlinedButton(onClick = {
                anchorMinute.value = (anchorMinute.value + 60 - 30) % 60
            }) { Text("-30") }
            OutlinedButton(onClick = {
                anchorMinute.value = (anchorMinute.value + 60 - 5) % 60
            }) { Text("-5") }
            Text(String.format("%02d", anchorMinute.value),
                modifier = Modifier.padding(horizontal = 8.dp),
                fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Wrapping stays within the hour: 58 + 5 = 63, and 63 % 60 = 3, while anchorHour is
            // left untouched.
            OutlinedButton(onClick = {
                anchorMinute.value = (anchorMinute.value + 5) % 60
            }) { Text("+5") }
            OutlinedButton(onClick = {
                anchorMinute.value = (anchorMinute.value + 30) % 60
            }) { Text("+30") }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both chips reflect one boolean, so exactly one of them is ever shown as selected.
            FilterChip(selected = !anchorIsPm.value,
                onClick = { anchorIsPm.value = false },
                label = { Text("AM") }, modifier = Modifier.padding(end = 8.dp))
            FilterChip(selected = anchorIsPm.value,
                onClick = { anchorIsPm.value = true },
                label = { Text("PM") })
            Spacer(Modifier.width(12.dp))
            // Shows the 24-hour anchor string next to its formatTime12 rendering, so both forms
            // can be checked.
            Text("${newAnchor24} = ${formatTime12(newAnchor24)}",
                fontSize = 13.sp, color = SustText2)
        }
        Spacer(Modifier.height(12.dp))
        Text("সেভ করলে সব অ্যালার্ম যেভাবে হবে:",
            fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // Each row shows an alarm's current time and shiftTime(time, delta). Nothing is stored
        // until Save is pressed.
        for (a in alarms.value) {
            Text("${a.label}: ${formatTime12(a.time)} → ${formatTime12(shiftTime(a.time, delta))}",
                fontSize = 13.sp)
        }
        // When delta is zero the preview rows still render, and this note is added below them.
        if (delta == 0) {
            Text("কোনো পরিবর্তন হবে না — এটাই বর্তমান শুরু।",
                color = SustText2, fontSize = 13.sp)
        }
        Spacer(Modifier.height(12.dp))
        // save + cancel
        Row(verticalAlignment = Alignment.Top) {
            // Save runs ApplyAnchorShift with the current anchor and delta.
            Button(onClick = ApplyAnchorShift(store, newAnchor24, alarms, delta,
                    context, anchorNote, showAnchorDialog)) { Text("সেভ করুন") }
            // Cancel only hides the dialog. The edited hour, minute and AM/PM states keep their
            // values.
            TextButton(onClick = { showAnchorDialog.value = false }) { Text("বাতিল") }
        }
    }
}
