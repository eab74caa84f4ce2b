/*
 * Draws the editable body of the add/edit alarm card, reading and writing MutableState holders
 * owned by the caller, so each tap changes shared state and recomposes the form. The hour steppers
 * cycle through 1..12 and the minute steppers cycle through 0..59 with modular arithmetic. The
 * AM/PM chips pick the half of the day, and a preview line passes all three values through
 * toTime24 and formatTime12. The save button gets its handler from saveClick, which receives the
 * same holders plus store and context. Cancel and the sound row only flip flags that the caller
 * acts on.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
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
 * Body of the add/edit alarm card: time steppers, AM/PM, label,
 * notification toggle, sound chooser and save/cancel buttons.
 */
@Composable
internal fun ColumnScope.AlarmsScreenColumnContent(
    isEdit: Boolean,
    editHeader: MutableState<String>,
    editHour: MutableState<Int>,
    editMinute: MutableState<Int>,
    editIsPm: MutableState<Boolean>,
    editLabel: MutableState<String>,
    editNotify: MutableState<Boolean>,
    showGlobalChooser: MutableState<Boolean>,
    globalSound: MutableState<String?>,
    saveError: MutableState<String>,
    editingIndex: MutableState<Int?>,
    alarms: MutableState<List<AlarmItem>>,
    store: Store,
    context: Context,
    showEditDialog: MutableState<Boolean>,
) 
{
// verticalScroll keeps every control reachable when the card is taller than the space available.
Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
                Text(
                    if (isEdit) "অ্যালার্ম বদলাও" else "নতুন অ্যালার্ম",
                    fontWeight = FontWeight.Bold, fontSize = 17.sp
                )
                // The second header line appears only in edit mode and shows whatever the caller
                // put in editHeader.
                if (isEdit) Text(
                    "বদলাচ্ছো: ${editHeader.value}",
                    color = SustGoldLight, fontSize = 14.sp
                )
                Spacer(Modifier.height(12.dp))

                // Time picker (hour/minute steppers + AM/PM)
                Text("সময়", fontWeight = FontWeight.Bold)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("ঘণ্টা", modifier = Modifier.width(56.dp), fontSize = 14.sp)
                    // The hour wraps forward from 12 to 1, so it stays in 1..12. Any stored value
                    // above 12 also snaps to 1.
                    OutlinedButton(onClick = {
                        editHour.value = if (editHour.value >= 12) 1 else editHour.value + 1
                    }) { Text("+", fontSize = 18.sp) }
                    Text(
                        "%02d".format(
                            editHour.value
                        ),
                        Modifier.padding(horizontal = 8.dp), fontWeight = FontWeight.Bold, fontSize = 18.sp
                    )
                    // The hour wraps backward from 1 to 12. A stored 0 or negative value also
                    // jumps to 12.
                    OutlinedButton(onClick = {
                        editHour.value = if (editHour.value <= 1) 12 else editHour.value - 1
                    }) { Text("−", fontSize = 18.sp) }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("মিনিট", modifier = Modifier.width(56.dp), fontSize = 14.sp)
                    // Adding 5 modulo 60 keeps the offset instead of snapping to zero, so 57
                    // becomes 62 % 60 = 2.
                    OutlinedButton(onClick = {
                        editMinute.value = (editMinute.value + 5) % 60
                    }) { Text("+5", fontSize = 14.sp) }
                    // Adding 55 is subtracting 5 modulo 60 while keeping the left operand
                    // non-negative, because Kotlin's % keeps the sign of a negative dividend. For
                    // example, 3 becomes 58 % 60 = 58.
                    OutlinedButton(onClick = {
                        editMinute.value = (editMinute.value + 55) % 60
                    }) { Text("−5", fontSize = 14.sp) }
                    Text(
                        "%02d".format(
                            editMinute.value
                        ),
                        Modifier.padding(horizontal = 8.dp), fontWeight = FontWeight.Bold, fontSize = 18.sp
                    )
                    // Adding 59 steps back one minute without going negative, so 0 becomes 59.
                    OutlinedButton(onClick = {
                        editMinute.value = (editMinute.value + 59) % 60
                    }) { Text("−", fontSize = 18.sp) }
                    // Stepping forward one minute wraps 59 to 0.
                    OutlinedButton(onClick = {
                        editMinute.value = (editMinute.value + 1) % 60
                    }) { Text("+", fontSize = 18.sp) }
                }
                // Both chips read and write one boolean, so exactly one of them shows as selected.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    FilterChip(
                        selected = !editIsPm.value,
                        onClick = { editIsPm.value = false },
                        label = { Text("AM") },
                        modifier = Modifier.padding(end = 8.dp)
                    )
                    FilterChip(
                        selected = editIsPm.value,
                        onClick = { editIsPm.value = true },
                        label = { Text("PM") })
                    Spacer(Modifier.width(12.dp))
                    // The preview shows the converted 24-hour value followed by its 12-hour
                    // rendering. It calls toTime24 twice with the same three inputs.
                    Text(
                        "${
                            toTime24(
                                editHour.value,
                                editMinute.value,
                                editIsPm.value
                            )
                        } = ${formatTime12(toTime24(editHour.value, editMinute.value, editIsPm.value))}",
                        color = SustText2, fontSize = 13.sp
                    )
                }

                Spacer(Modifier.height(8.dp))
                // The label is stored on every keystroke. Only saveClick decides what a blank
                // label means.
                OutlinedTextField(
                    value = editLabel.value, onValueChange = { editLabel.value = it },
                    label = { Text("লেবেল (ঐচ্ছিক)") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                )

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("নোটিফিকেশন", modifier = Modifier.weight(1f))
                    Switch(
                        checked = editNotify.value,
                        onCheckedChange = { editNotify.value = it }
                    )
                }

                // clickable comes before padding in the modifier chain, so the vertical padding is
                // part of the tap target. Tapping only sets showGlobalChooser; the caller opens
                // the chooser.
                Row(
                    Modifier.fillMaxWidth().clickable(onClick = { showGlobalChooser.value = true }).padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("অ্যালার্ম সাউন্ড", Modifier.weight(1f), fontWeight = FontWeight.Bold, fontSize = 15.sp)
                    // The summary only checks whether globalSound is null. It never shows the
                    // chosen sound's name.
                    Text(
                        if (globalSound.value != null) "সব অ্যালার্মের শব্দ অনুযায়ী: নিজের গান" else "সব অ্যালার্মের শব্দ অনুযায়ী: ডিফল্ট",
                        color = SustText2, fontSize = 13.sp,
                        maxLines = 1
                    )
                }
                // A blank saveError hides the message, so clearing the error means setting it back
                // to a blank string.
                if (saveError.value.isNotBlank()) Text(saveError.value, color = SustError, fontSize = 13.sp)
                Row {
                    // saveClick runs on every recomposition and returns the click handler. It is
                    // not run when the button is pressed.
                    Button(onClick = saveClick(editLabel, saveError, editHour, editMinute, editIsPm, editingIndex, alarms, globalSound, editNotify, store, context, showEditDialog)) { Text("সংরক্ষণ করো") }
                    // Cancel hides the dialog and clears editingIndex but leaves the edit fields
                    // and saveError as they are.
                    TextButton(onClick = {
                        showEditDialog.value = false
                        editingIndex.value = null
                    }) { Text("বাতিল") }
                }
            }
}
