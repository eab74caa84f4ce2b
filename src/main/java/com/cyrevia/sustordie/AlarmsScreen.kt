/*
 * AlarmsScreen keeps all alarm-screen state in remembered MutableState values and hands those same
 * objects to the header, row, footer and dialog composables, which read and change them directly.
 * Two pickers set one sound for every alarm: the system alarm-ringtone picker, and a phone audio
 * file picker that first checks for audio read permission. Both results go through
 * applyGlobalSound. applyGlobalSound and persistAlarms each update the list state, save it with
 * store.saveAlarms and call AlarmScheduler.scheduleAll. alarmsScreenOpenEdit and openAddAlarm fill
 * the edit fields before the edit dialog opens, and saveClick writes those fields back into the
 * list.
 */
package com.cyrevia.sustordie

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat

@Composable
fun AlarmsScreen(plan: PlanData, store: Store) {
    val context = LocalContext.current
    // remember makes loadAlarms run only on the first composition, so later recompositions keep
    // the in-memory list instead of reloading it from the store.
    val alarms = remember { mutableStateOf(store.loadAlarms(shiftedAlarmDefaults())) }
    val globalSound = remember { mutableStateOf(store.globalAlarmSound) }
    val showGlobalChooser = remember { mutableStateOf(false) }
    val showEditDialog = remember { mutableStateOf(false) }
    val editingIndex = remember { mutableStateOf<Int?>(null) }
    val editHour = remember { mutableStateOf(12) }
    val editMinute = remember { mutableStateOf(0) }
    val editIsPm = remember { mutableStateOf(false) }
    val editLabel = remember { mutableStateOf("") }
    val editNotify = remember { mutableStateOf(true) }
    val editHeader = remember { mutableStateOf("") }
    val saveError = remember { mutableStateOf("") }
    val soundPermissionNote = remember { mutableStateOf("") }

    // Study start anchor time state
    val initialAnchor = store.studyStartAnchor?.let { parseTime24(it) } ?: Triple(6, 0, false)
    val anchorHour = remember { mutableStateOf(initialAnchor.first) }
    val anchorMinute = remember { mutableStateOf(initialAnchor.second) }
    val anchorIsPm = remember { mutableStateOf(initialAnchor.third) }
    val showAnchorDialog = remember { mutableStateOf(false) }
    val anchorConfirmation = remember { mutableStateOf("") }

    // A cancelled picker or missing result data gives a null uri, so the sound and the alarms stay
    // unchanged.
    val ringtonePickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val uri = result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
        if (uri != null) {
            applyGlobalSound(
                store, globalSound, alarms, context, showGlobalChooser, uri.toString()
            )
        }
    }

    // GetContent returns null on cancel. Otherwise the content Uri string becomes the sound for
    // every alarm.
    val songPickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            applyGlobalSound(
                store,
                globalSound,
                alarms,
                context,
                showGlobalChooser,
                uri.toString()
            )
        }
    }

    // After a grant the song picker opens at once, so the user does not have to tap again. After a
    // denial, the note is set in soundPermissionNote, which is passed to AlarmsItemContent.
    val requestAudioPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            soundPermissionNote.value = ""
            songPickerLauncher.launch("audio/*")
        } else {
            soundPermissionNote.value = "ফোনের গান বাছতে মিডিয়া/স্টোরেজ অনুমতি লাগবে।"
        }
    }

    val launchRingtonePicker: () -> Unit = {
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
            // Alarm type, a default entry and no silent entry, so every choice the picker returns
            // is a real sound.
            putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
        }
        ringtonePickerLauncher.launch(intent)
    }

    val launchPhoneSongPicker: () -> Unit = {
        val audioPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_AUDIO
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        if (ContextCompat.checkSelfPermission(context, audioPermission) == PackageManager.PERMISSION_GRANTED) {
            soundPermissionNote.value = ""
            songPickerLauncher.launch("audio/*")
        } else {
            requestAudioPermissionLauncher.launch(audioPermission)
        }
    }

    LazyColumn(modifier = Modifier.padding(12.dp)) {
        item {
            // AlarmsItemContent returns a function of the item scope, which is called here with
            // this.
            AlarmsItemContent(
                context = context,
                store = store,
                anchorHour = anchorHour,
                anchorMinute = anchorMinute,
                anchorIsPm = anchorIsPm,
                showAnchorDialog = showAnchorDialog,
                anchorNote = anchorConfirmation,
                globalSound = globalSound,
                showGlobalChooser = showGlobalChooser,
                soundPermissionNote = soundPermissionNote
            ).invoke(this)
        }
        // Each row gets the same edit states the edit dialog reads, so a row can fill them with
        // the values of its own alarm.
        itemsIndexed(alarms.value) { index, alarm ->
            AlarmRow(
                alarm = alarm,
                index = index,
                alarms = alarms,
                store = store,
                context = context,
                editingIndex = editingIndex,
                editHour = editHour,
                editMinute = editMinute,
                editIsPm = editIsPm,
                editLabel = editLabel,
                editNotify = editNotify,
                editHeader = editHeader,
                saveError = saveError,
                showEditDialog = showEditDialog
            )
        }
        item {
            AlarmsScreenFooter(
                alarms = alarms,
                editingIndex = editingIndex,
                editHour = editHour,
                editMinute = editMinute,
                editIsPm = editIsPm,
                editLabel = editLabel,
                editNotify = editNotify,
                editHeader = editHeader,
                saveError = saveError,
                showEditDialog = showEditDialog,
                context = context
            )
        }
    }

    if (showAnchorDialog.value) {
        // The anchor dialog works from the stepper values in 12-hour form, converted to a 24-hour
        // string here.
        val newTime24 = toTime24(anchorHour.value, anchorMinute.value, anchorIsPm.value)
        // Shift between the new anchor and the current wake-up alarm
        // (or the earliest alarm when there is none).
        val currentAlarms = alarms.value
        val firstAlarm = currentAlarms.firstOrNull { it.label.contains("ঘুম থেকে ওঠা") }
        val baseMin = if (firstAlarm != null) {
            minutesOf(firstAlarm.time)
        } else {
            // Fall back to the earliest alarm, or 06:00 when the list is empty
            currentAlarms.minOfOrNull { minutesOf(it.time) } ?: 360
        }
        // For example, a wake-up alarm at 06:30 gives baseMin 390, and a new anchor of 07:00 gives
        // 420, so deltaMinutes is +30. An earlier anchor gives a negative delta.
        val deltaMinutes = minutesOf(newTime24) - baseMin

        Dialog(onDismissRequest = { showAnchorDialog.value = false }) {
            Card(colors = CardDefaults.cardColors(containerColor = SustCardElev)) {
                // shiftTime is passed as a function reference so the dialog can use it together
                // with delta.
                AlarmsColumnContent(delta = deltaMinutes, anchorHour = anchorHour,
                    anchorMinute = anchorMinute, newAnchor24 = newTime24, anchorIsPm = anchorIsPm,
                    alarms = alarms, store = store, context = context,
                    anchorNote = anchorConfirmation, showAnchorDialog = showAnchorDialog,
                    shiftTime = ::shiftTime)
            }
        }
    }

    if (showGlobalChooser.value) {
        Dialog(onDismissRequest = { showGlobalChooser.value = false }) {
            Card(colors = CardDefaults.cardColors(containerColor = SustCardElev)) {
                AlarmsCardContent(
                    launchRingtonePicker = launchRingtonePicker,
                    launchPhoneSongPicker = launchPhoneSongPicker,
                    store = store,
                    globalSound = globalSound,
                    alarms = alarms,
                    context = context,
                    showGlobalChooser = showGlobalChooser
                ).invoke(this)
            }
        }
    }

    if (showEditDialog.value) {
        // isEdit is true only for an index inside the list. openAddAlarm sets the index to the
        // list size, so add mode gives false. The !! comes after the null check in the same
        // expression.
        val isEdit = editingIndex.value != null && editingIndex.value!! < alarms.value.size
        // Dismissing also clears editingIndex, so a later add or edit starts without a stale
        // index.
        Dialog(onDismissRequest = {
            showEditDialog.value = false
            editingIndex.value = null
        }) {
            Card(colors = CardDefaults.cardColors(containerColor = SustCardElev)) {
                AlarmsScreenColumnContent(isEdit = isEdit, editHeader = editHeader,
                    editHour = editHour, editMinute = editMinute, editIsPm = editIsPm,
                    editLabel = editLabel, editNotify = editNotify,
                    showGlobalChooser = showGlobalChooser, globalSound = globalSound,
                    saveError = saveError, editingIndex = editingIndex,
                    alarms = alarms, store = store, context = context,
                    showEditDialog = showEditDialog)
            }
        }
    }
}

/**
 * applyGlobalSound overwrites soundUri on every alarm, including alarms that had their own sound.
 * A null uri clears the sound on all of them. It then saves the list, reschedules every alarm with
 * the application context and closes the chooser.
 */
internal fun applyGlobalSound(
    store: Store,
    globalSound: MutableState<String?>,
    alarms: MutableState<List<AlarmItem>>,
    context: Context,
    showGlobalChooser: MutableState<Boolean>,
    uri: String?
) {
    // The state changes first so the screen shows the new sound, and the store keeps it as the
    // default for alarms added later through saveClick.
    globalSound.value = uri
    // Save to store
    store.globalAlarmSound = uri
    // Update all existing alarms' sound fields
    val updated = alarms.value.map { alarm ->
        alarm.copy(soundUri = uri)
    }
    alarms.value = updated
    store.saveAlarms(updated)
    // Every alarm is rescheduled with the new sound.
    AlarmScheduler.scheduleAll(context.applicationContext)
    showGlobalChooser.value = false
}

private fun minutesOf(time: String): Int {
    // For example, "07:30" gives 7 * 60 + 30 = 450. A time that parsePlanTime cannot read counts
    // as 0 minutes.
    val (h, m) = parsePlanTime(time) ?: (0 to 0)
    return h * 60 + m
}

internal fun persistAlarms(
    store: Store,
    context: Context,
    alarms: MutableState<List<AlarmItem>>,
    list: List<AlarmItem>
) {
    // persistAlarms replaces the whole list in three steps: it sets the state for the UI, saves
    // the list, and reschedules all alarms. saveClick uses it for both edits and additions.
    alarms.value = list
    store.saveAlarms(list)
    AlarmScheduler.scheduleAll(context)
}

// Fills the edit dialog from the alarm at index, in the 12-hour form its steppers use.
internal fun alarmsScreenOpenEdit(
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
    index: Int
) {
    // index must be below the list size, or the list lookup throws. The 24-hour time is split into
    // the 12-hour hour, minute and PM flag the steppers edit.
    val a = alarms.value[index]
    val (h12, m, isPm) = parseTime24(a.time)
    editingIndex.value = index
    editHour.value = h12
    editMinute.value = m
    editIsPm.value = isPm
    editLabel.value = a.label
    editNotify.value = a.notify
    // The header shows the alarm's current time and label, so it still shows the values from
    // before the edit while the fields change.
    editHeader.value = formatTime12(a.time) + " — " + a.label
    saveError.value = ""
    showEditDialog.value = true
}

// Using the list size as the index marks add mode.
internal fun openAddAlarm(
    alarms: MutableState<List<AlarmItem>>,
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
    // The index is not null but lies past the last position, so isEdit and saveClick both treat it
    // as add mode.
    editingIndex.value = alarms.value.size
    // New alarms start at 12:00 with AM, notification on and an empty label.
    editHour.value = 12
    editMinute.value = 0
    editIsPm.value = false
    editLabel.value = ""
    editNotify.value = true
    editHeader.value = ""
    saveError.value = ""
    showEditDialog.value = true
}

// An edit keeps the alarm's enabled state and sound; a new alarm takes the global sound.
internal fun saveClick(
    editLabel: MutableState<String>,
    saveError: MutableState<String>,
    editHour: MutableState<Int>,
    editMinute: MutableState<Int>,
    editIsPm: MutableState<Boolean>,
    editingIndex: MutableState<Int?>,
    alarms: MutableState<List<AlarmItem>>,
    globalSound: MutableState<String?>,
    editNotify: MutableState<Boolean>,
    store: Store,
    context: Context,
    showEditDialog: MutableState<Boolean>
): () -> Unit = {
    val label = editLabel.value
    saveError.value = ""
    val time24 = toTime24(editHour.value, editMinute.value, editIsPm.value)
    val list = alarms.value.toMutableList()
    val idx = editingIndex.value
    if (idx != null && idx < list.size) {
        // saveClick returns a lambda, so the states are read when Save is clicked, not when the
        // lambda is built. For example, idx 2 in a 5-item list replaces item 2 in place, and its
        // position stays the same.
        list[idx] = list[idx].copy(time = time24, label = label, notify = editNotify.value)
    } else {
        // A new alarm is appended at the end of the list with the third argument set to true, and
        // it takes the current global sound.
        list.add(AlarmItem(time24, label, true, globalSound.value, editNotify.value))
    }
    persistAlarms(store, context, alarms, list)
    showEditDialog.value = false
    editingIndex.value = null
}
