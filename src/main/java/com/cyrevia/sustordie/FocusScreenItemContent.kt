/*
 * Renders the focus-mode screen as a run of composables inside one lazy list item. It shows a
 * header with a back button, a warning when accessibility is off, and a card whose session
 * controls are drawn by FocusScreenColumnContent. Below the card come the allowed-app picker, the
 * class-exception toggle, pause chips while running, and a permissions list. All state lives in
 * the caller's MutableState holders, so values that handlers and helpers write here are what the
 * caller reads on its next recomposition. This function only reads pickerEditable, running and
 * sessionLive; it never sets them.
 */
package com.cyrevia.sustordie

import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight

/**
 * pickerEditable gates only the app picker buttons and checkboxes. running controls the pause row
 * and turns off the permission rows. sessionLive is used only for the PIN-change condition and is
 * also passed into the card content.
 */
@Composable
internal fun LazyItemScope.FocusScreenItemContent(
    context: Context,
    pickerEditable: Boolean,
    running: Boolean,
    onBack: () -> Unit,
    sessionLive: Boolean,
    isPaused: Boolean,
    countdownText: String,
    store: Store,
    selectedMinutes: MutableState<Int>,
    showPinSetup: MutableState<Boolean>,
    message: MutableState<String>,
    allowedApps: MutableState<Set<String>?>,
    refresh: MutableState<Int>,
    showPinExit: MutableState<Boolean>,
    pinInput: MutableState<String>,
    pinConfirm: MutableState<String>,
    pinExitInput: MutableState<String>,
    launchableApps: MutableState<List<FocusAppInfo>>,
    udvashException: MutableState<Boolean>,
    pauseChoice: MutableState<Int>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onBack) { Text("←") }
        Text("ফোকাস মোড", color = SustText, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
    }

    // Read once per composition and reused by the warning card and the first permission row, so
    // both always show the same state.
    val accessibilityEnabled = isAccessibilityEnabled(context)
    if (!accessibilityEnabled) {
        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = SustCardElev)) {
            Text("Accessibility Service এখনো চালু করা হয়নি — নিচের পারমিশন লিস্ট থেকে চালু করো", color = SustError, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp))
        }
        Spacer(Modifier.height(8.dp))
    }

    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), border = SustCardBorder) {
        Column(Modifier.padding(16.dp)) {
            // ColumnContent shows the timer, the chips, start/stop, the PIN panels and the message.
            with(FocusScreenColumnContent(sessionLive, isPaused, countdownText, store, selectedMinutes, running, context, showPinSetup, message, allowedApps, refresh, showPinExit, pinInput, pinConfirm, pinExitInput)) { ColumnContent() }
            // The change-PIN button appears only with no live session, the setup panel closed, and
            // a PIN already stored. Clearing pinInput and pinConfirm before opening the panel
            // stops digits left from an earlier attempt from showing up.
            if (!sessionLive && !showPinSetup.value && store.hasPin()) {
                Text("PIN পরিবর্তন করতে চাইলে অন্য PIN লাগবে।", color = SustText2)
                Button(onClick = { pinInput.value = ""; pinConfirm.value = ""; showPinSetup.value = true }) { Text("PIN পরিবর্তন করো") }
            }
            Text("Focus mode চালু থাকলে Settings app-এ যাওয়া যাবে না, এবং ভুলবশত Focus চালানোর সুবিধার্থে ফোকাস চালু করার আগেই Maximum volume করে ফেলবে।", color = SustText2)
            Spacer(Modifier.height(8.dp))
            Text("সেশন চলাকালীন এখানে PIN লাগবে বলে বাইরের কেউ পারবে না, এবং \"জরুরি কল\" ও \"Focus Mode (এই অ্যাপ)\" আগেই ব্লাক লিস্টে যোগ করা আছে। এগুলো যাবে না।", color = SustText2)
        }
    }

    Spacer(Modifier.height(12.dp))
    Text("ফোকাসে চলবে এমন অ্যাপ বাছো", color = SustGoldLight, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    Text("টিক দেওয়া অ্যাপগুলোই শুধু চলবে। টিক না দেওয়া অ্যাপ খুললে ব্লক স্ক্রিন আসবে। টিক দিলেই সংরক্ষণ হবে।", color = SustText2)
    Text("Settings-এ টিক না দিলে Focus চলাকালীন Settings খুলবে না — বদলাতে PIN দিয়ে শেষ করো বা Pause করো।", color = SustText2)
    // This line is only a notice. The picker controls below are disabled separately through their
    // enabled = pickerEditable arguments.
    if (!pickerEditable) Text("সেশন চলাকালীন তালিকা বদলানো যাবে না।", color = SustText2)
    // Entries that are always allowed and cannot be unticked
    Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(checked = true, onCheckedChange = {}, enabled = false); Text("Phone (কল অ্যাপ) — সবসময় চলবে", color = SustText, fontWeight = FontWeight.Bold) }
    Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(checked = true, onCheckedChange = {}, enabled = false); Text("SUST OR DIE (এই অ্যাপ — উদ্ভাস ট্যাবসহ) — সবসময় চলবে", color = SustText, fontWeight = FontWeight.Bold) }

    // A null set means the list hasn't loaded yet. The lambda's last expression is forEach, which
    // returns Unit and is never null, so the loading text after ?: appears only for null. An empty
    // but non-null set shows the full picker with every box unticked.
    allowedApps.value.takeIf { it != null }?.let { allowed ->
        Row(verticalAlignment = Alignment.Top) {
            // Both bulk actions get the holders themselves rather than the captured set, so the
            // helpers can replace allowedApps.value.
            TextButton(onClick = { quickSetupAllowedApps(context, store, allowedApps) }, enabled = pickerEditable) { Text("কুইক সেটআপ (শুধু Chrome ও ইমার্জেন্সি কল)") }
            TextButton(onClick = CacheAllowedAppsAction(store, launchableApps, allowedApps), enabled = pickerEditable) { Text("সব অ্যাপই চলবে ✓") }
        }
        // A box is ticked exactly when the app's packageName is in the set captured at this
        // composition. For example, allowed = {"com.android.chrome"} ticks only the Chrome row.
        // AppToggleAction gets the holder, so a change takes effect on the next recomposition.
        launchableApps.value.forEach { app ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                Checkbox(checked = allowed.contains(app.packageName), onCheckedChange = AppToggleAction(app, store, allowedApps), enabled = pickerEditable)
                // weight(1f) gives the label column the rest of the row width after the checkbox.
                Column(Modifier.weight(1f)) { Text(app.label, color = SustText, fontWeight = FontWeight.Bold); Text(app.packageName, color = SustMuted, fontSize = 12.sp) }
            }
        }
    } ?: Text("অ্যাপের তালিকা লোড হচ্ছে…", color = SustText2)

    Text("Chrome-এর ভেতরের ওয়েবসাইট ব্লক করা যাবে না।", color = SustError, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    Text("জরুরি কল ৯৯৯ সবসময় চলবে।", color = SustText)
    Spacer(Modifier.height(12.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // This checkbox isn't gated by pickerEditable or running, so it stays usable during a
        // session. The new checked value is ignored, and toggleUdvash works from the store and the
        // holder.
        Checkbox(checked = udvashException.value, onCheckedChange = { toggleUdvash(store, udvashException) })
        Text("উদ্ভাস ক্লাসের ব্যতিক্রম (ডিফল্ট চালু)", color = SustText, fontWeight = FontWeight.Bold)
    }

    if (running) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Pause (মিনিট): ", color = SustText)
            // Only 60 and 120 minutes are offered. A chip shows selected only when pauseChoice
            // equals its value exactly, so any other stored value leaves both unselected.
            listOf(60, 120).forEach { minutes ->
                FilterChip(selected = pauseChoice.value == minutes, onClick = { pauseChoice.value = minutes }, label = { MinutesLabel(minutes) }, modifier = Modifier.padding(end = 6.dp))
            }
            // pauseAction receives the message and refresh holders along with pauseChoice, so it
            // can post text and bump refresh for the caller.
            Button(onClick = { pauseAction(store, pauseChoice, message, refresh) }) { Text("চালাবো") }
        }
    }

    Spacer(Modifier.height(12.dp))
    Text("অনুমতি", color = SustGoldLight, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
    // The last argument is !running, so every permission row gets false while a session is
    // running. Each status is re-read from the system whenever this function recomposes.
    PermissionRow("Accessibility Service", if (accessibilityEnabled) "দেওয়া হয়েছে ✓" else "দেওয়া হয়নি ✗ — ব্লকিং-এর জন্য আবশ্যক", { openAccessibilitySettings(context) }, !running)
    PermissionRow("Usage Access (ব্যবহারের তথ্য)", if (isUsageAccessGranted(context)) "দেওয়া হয়েছে ✓" else "দেওয়া হয়নি — ঐচ্ছিক, ব্যাকআপ শনাক্তকরণের জন্য; ব্লকিং Accessibility দিয়েই চলে", UsageAccessSettingsAction(context), !running)
    PermissionRow("অন্য অ্যাপের ওপরে দেখানো (Overlay)", if (Settings.canDrawOverlays(context)) "দেওয়া হয়েছে ✓" else "দেওয়া হয়নি — বর্তমান ব্লক স্ক্রিন একটি Activity দিয়ে চলে, তাই Overlay আবশ্যক নয়", OverlayPermissionAction(context), !running)
    // Notification status comes from NotificationManager.areNotificationsEnabled on the system
    // service fetched right here.
    PermissionRow("নোটিফিকেশন", if ((context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()) "দেওয়া হয়েছে ✓" else "দেওয়া হয়নি ✗ — অ্যালার্মের নোটিফিকেশন দেখতে লাগবে", NotificationSettingsAction(context), !running)
    PermissionRow("Exact Alarm (ঠিক সময়ে অ্যালার্ম)", if (AlarmScheduler.canScheduleExact(context)) "দেওয়া হয়েছে ✓" else "দেওয়া হয়নি — না থাকলে অ্যালার্ম কিছুটা দেরিতে বাজতে পারে", ExactAlarmPermissionAction(context), !running)
    Spacer(Modifier.height(24.dp))
}
