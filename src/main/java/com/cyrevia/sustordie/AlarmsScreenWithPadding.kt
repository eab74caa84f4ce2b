/*
 * Shows the alarm list, a screen-wide sound picker and an add/edit dialog for single alarms.
 * Alarms are loaded once from the store and kept in Compose state. The pending* values hold the
 * dialog's working copy: openAdd or openEdit fills them, and Save writes them back. Every change
 * goes through persist, which updates the state, saves the list and reschedules alarms. Two
 * top-level helpers shift "HH:mm" times and remember the loaded plan or its error.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ---------------------------------------------------------------------------
// ALARMS
// ---------------------------------------------------------------------------

@Composable
internal fun AlarmsScreen(contentPadding: PaddingValues, store: Store): Unit {

    // Used both to load the plan and to reschedule alarms after each save.
    val context: Context = LocalContext.current

    // Only the plan is used. When it is null, the dialog shows the notify checkbox; the loading
    // error is ignored here.
    val (plan, _) = rememberPlanState(context)

    // Loaded once, because it is remembered. Sorting compares the strings, which gives clock order
    // for zero-padded "HH:mm" values: "06:30" comes before "18:00". The list indices used later
    // refer to this order.
    val alarms: MutableState<List<AlarmItem>> = remember { mutableStateOf(store.loadAlarms(shiftedAlarmDefaults()).sortedBy { it.time }) }

    // A missing store value becomes the empty string, which is also what "Use default beep"
    // stores.
    val globalSound: MutableState<String> = remember { mutableStateOf(store.globalAlarmSound ?: "") }

    // Index being edited; equals the list size while adding a new alarm.
    val selectedIndex: MutableState<Int?> = remember { mutableStateOf<Int?>(null) }

    val dialogOpen: MutableState<Boolean> = remember { mutableStateOf(false) }

    val soundDialogOpen: MutableState<Boolean> = remember { mutableStateOf(false) }

    // --- pending hour/minute/pm state for the edit dialog ---------------
    val pendingHour: MutableState<Int> = remember { mutableStateOf(6) }

    // The hour is kept in 24-hour form (0–23), and the dialog's AM/PM text is derived from it.
    val pendingMinute: MutableState<Int> = remember { mutableStateOf(0) }

    val pendingPm: MutableState<Boolean> = remember { mutableStateOf(false) }

    val pendingLabel: MutableState<String> = remember { mutableStateOf("") }

    // New alarms notify by default. The user can change this only when no plan is loaded.
    val pendingNotify: MutableState<Boolean> = remember { mutableStateOf(true) }

    val detailTitle: MutableState<String> = remember { mutableStateOf("") }

    val detailNote: MutableState<String> = remember { mutableStateOf("") }

    // Sets the state first, so the list recomposes, then saves the list and reschedules all
    // alarms. Every edit funnels through here, so the screen, the store and the scheduler see the
    // same list.
    fun persist(list: List<AlarmItem>) {
        alarms.value = list
        store.saveAlarms(list)
        AlarmScheduler.scheduleAll(context)
    }

    // Stores the sound globally and applies it to every alarm.
    fun applyGlobalSound(sound: String) {
        // Also written to the store, so newly added alarms pick it up after a reload.
        globalSound.value = sound
        store.globalAlarmSound = sound
        // Overwrites soundUri on every existing alarm, including any that had a sound of their
        // own.
        persist(alarms.value.map { it.copy(soundUri = sound) })
        soundDialogOpen.value = false
    }

    fun openAdd() {
        // Using the list size as a sentinel marks the dialog as "add". With 3 alarms the value is
        // 3, which is not a valid index, so the title and Save both take the add branch.
        selectedIndex.value = alarms.value.size
        // Shown as "12:00 PM" by the display logic below.
        pendingHour.value = 12
        pendingMinute.value = 0
        pendingPm.value = false
        pendingLabel.value = ""
        pendingNotify.value = true
        detailTitle.value = ""
        detailNote.value = ""
        dialogOpen.value = true
    }

    fun openEdit(i: Int) {
        // i must be a valid index. This is only reached from a row click, which is guarded by a
        // non-empty check.
        val a = alarms.value[i]
        // Hour, minute and PM flag come from the stored 24-hour string.
        val (h24, m, isPm) = parseTime24(a.time)
        selectedIndex.value = i
        pendingHour.value = h24
        pendingMinute.value = m
        pendingPm.value = isPm
        pendingLabel.value = a.label
        pendingNotify.value = a.notify
        detailTitle.value = formatTime12(a.time) + " — " + a.label
        detailNote.value = ""
        dialogOpen.value = true
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(contentPadding).padding(12.dp)
    ) {
        // --- sound row ------------------------------
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp)) {
            Text(text = "> Sound", fontSize = 14.sp)
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.weight(1f))
            Button(
                onClick = { soundDialogOpen.value = true }
            ) { Text("Select", maxLines = 1) }
        }

        // --- alarm list -----------------------
        val listItems: List<Pair<String, String>> = if (alarms.value.isEmpty())
            // A single placeholder row is shown when the list is empty. Real rows are titled ">
            // label" when notifying and "# label" when not, with the time as the subtitle.
            listOf("No alarms" to "Tap Add Alarm to create one.")
        else alarms.value.map { a -> (if (a.notify) "> " + a.label else "# " + a.label) to a.time }

        Column(
            modifier = Modifier.fillMaxWidth().padding(8.dp)
        ) {
            // map keeps order, so each row index equals its alarm's index. Clicking the
            // placeholder does nothing because of the isNotEmpty guard.
            listItems.forEachIndexed { index, (title, subtitle) ->
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .clickable { if (alarms.value.isNotEmpty()) openEdit(index) }
                        .padding(vertical = 6.dp)
                ) {
                    Text(title, fontSize = 14.sp)
                    Text(subtitle, fontSize = 12.sp)
                }
            }
            Button(
                onClick = { openAdd() },
                modifier = Modifier.padding(top = 8.dp)
            ) { Text("Add Alarm", maxLines = 1) }
        }

    }

    // --- edit dialog ---
    if (dialogOpen.value) {
        // derived 12h display
        val disp12: String = run {
            // Converts the 24-hour value for display. 0 becomes "12 AM", 13 becomes "1 PM", and 12
            // stays 12 with isAm false, giving "12 PM".
            var h: Int = pendingHour.value
            val isAm: Boolean = h < 12
            if (h != 0 && h > 12) h -= 12
            if (h == 0) h = 12
            ((if (h < 10) "0" else "") + h + ":" + (if (pendingMinute.value < 10) "0" else "") + pendingMinute.value) +
                " " + (if (isAm) "AM" else "PM")
        }
        // The title uses the same size sentinel as Save to tell an add from an edit.
        AlertDialog(
            onDismissRequest = { dialogOpen.value = false },
            title = { Text(if (selectedIndex.value == alarms.value.size) "Add alarm" else "Edit alarm") },
            text = {
                Column {
                    Text("Time", fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
                    Text(disp12, modifier = Modifier.padding(top = 2.dp))
                    Button(
                        onClick = { },
                        modifier = Modifier.padding(top = 4.dp)
                    ) { Text("Change Time", maxLines = 1) }

                    androidx.compose.material3.OutlinedTextField(
                        value = pendingLabel.value,
                        onValueChange = { pendingLabel.value = it },
                        label = { Text("Label") },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
                    )
                    Button(
                        onClick = { },
                        modifier = Modifier.padding(top = 4.dp)
                    ) { Text("Select Sound", maxLines = 1) }
                    Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) {
                        Text("repeat daily  [" + "x" + "]", modifier = Modifier.weight(1f))
                    }

                    // Reminder toggle
                    if (plan == null) {
                        // The checkbox edits only pendingNotify, so nothing changes until Save.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.fillMaxWidth().padding(top = 10.dp)
                        ) {
                            Checkbox(checked = pendingNotify.value, onCheckedChange = { pendingNotify.value = it })
                        }
                    } else {
                        // With a plan loaded, the notify value keeps whatever openAdd or openEdit
                        // set.
                        Text("Plan controls alarm toggles.", fontSize = 11.sp)
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val time24 = String.format("%02d:%02d", pendingHour.value, pendingMinute.value)
                    val wasNew = selectedIndex.value == alarms.value.size
                    val updated = alarms.value.toMutableList()
                    if (wasNew) updated.add(
                        AlarmItem(
                            time24,
                            pendingLabel.value,
                            pendingNotify.value,
                            globalSound.value
                        )
                    )
                    else {
                        // In the edit branch the index was set by openEdit, so it is non-null.
                        // Save formats the time as zero-padded "HH:mm", for example 7 and 5 become
                        // "07:05".
                        val index = selectedIndex.value!!
                        // copy keeps the alarm's existing soundUri. Only new alarms take the
                        // current global sound.
                        updated[index] = updated[index].copy(
                            time = time24,
                            label = pendingLabel.value,
                            notify = pendingNotify.value
                        )
                    }
                    persist(updated)
                    dialogOpen.value = false
                    soundDialogOpen.value = false
                }) { Text("Save") }
            },
            dismissButton = {
                Button(onClick = { dialogOpen.value = false }) { Text("Cancel", maxLines = 1) }
            }
        )
    }

    // --- global alarm sound dialog ---
    if (soundDialogOpen.value) {
        // The only choice offered stores the empty string as the global sound and applies it to
        // every alarm.
        AlertDialog(
            onDismissRequest = { soundDialogOpen.value = false },
            title = { Text("Alarm sound") },
            text = {
                Column {
                    Text("global sound: " + globalSound.value, fontSize = 11.sp)
                }
            },
            confirmButton = {
                Button(onClick = {
                    applyGlobalSound("")
                }) { Text("Use default beep") }
            },
            dismissButton = {
                TextButton(onClick = { soundDialogOpen.value = false }) { Text("Close") }
            }
        )
    }
}

// Shifts an "HH:mm" time by deltaMin minutes, wrapping around midnight.
internal fun shiftTime(time24: String, deltaMin: Int): String {
    // A missing or non-numeric hour or minute counts as 0, so "abc" is treated as "00:00".
    val parts = time24.split(":")
    val total = (parts.getOrNull(0)?.toIntOrNull() ?: 0) * 60 + (parts.getOrNull(1)?.toIntOrNull() ?: 0)
    // The double modulo keeps the result in 0–1439 even for negative shifts. For "00:10" shifted
    // by -30, 10 - 30 = -20, -20 % 1440 = -20, plus 1440 gives 1420, giving "23:40".
    val shifted = ((total + deltaMin) % 1440 + 1440) % 1440
    return String.format("%02d:%02d", shifted / 60, shifted % 60)
}

// The plan, or the error that loading it threw; remembered, so it is loaded once.
@Composable
fun rememberPlanState(context: Context): Pair<PlanData?, Throwable?> = remember {
    // runCatching turns a thrown error into the second element instead of crashing the
    // composition. Exactly one side of the pair is non-null. With no remember keys, the plan is
    // not reloaded while this composition lives.
    runCatching { loadPlan(context) }.let { it.getOrNull() to it.exceptionOrNull() }
}

/**
 * True for any non-empty package name.
 */
fun Context.hasPackageName(): Boolean = packageName.length > 0
