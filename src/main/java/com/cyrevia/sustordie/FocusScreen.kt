/*
 * Shows the focus-session screen and runs its countdown. On every recomposition FocusScreen reads
 * the session fields from store to work out whether a session is active or paused and how much
 * time is left, and a once-a-second loop bumps tick so those reads happen again. The screen's own
 * state (PIN entry, dialogs, chosen minutes, allowed packages) lives in remembered MutableStates
 * that are passed to FocusScreenItemContent and changed by startSession and endSession. Both
 * helpers write store, schedule or cancel an alarm, and bump tick so the screen redraws.
 */
package com.cyrevia.sustordie

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// এই অ্যাপের Accessibility service চালু আছে কিনা
internal fun isAccessibilityEnabled(context: Context): Boolean {
    // Only services with generic feedback are listed, and the result is true if any one of them
    // belongs to this app's package.
    val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    return am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC)
        .any { it.resolveInfo.serviceInfo.packageName == context.packageName }
}

// Usage access (Usage Stats) অনুমতি আছে কিনা
internal fun isUsageAccessGranted(context: Context): Boolean = try {
    // Any exception from the lookup or the check gives false, and any mode other than MODE_ALLOWED
    // also counts as not granted.
    val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    @Suppress("DEPRECATION")
    appOps.checkOpNoThrow(
        AppOpsManager.OPSTR_GET_USAGE_STATS,
        android.os.Process.myUid(),
        context.packageName
    ) == AppOpsManager.MODE_ALLOWED
} catch (e: Exception) { false }

/**
 * Uses a 12-hour clock with an AM/PM marker in the device's default time zone, so 14:05 local time
 * becomes "02:05 PM". A new formatter is built on each call.
 */
internal fun fmt(millis: Long): String =
    SimpleDateFormat("hh:mm a", Locale("en")).format(Date(millis))


@Composable
fun FocusScreen(store: Store, onBack: () -> Unit) {
    val context = LocalContext.current

    // recomposition trigger
    val tick = remember { mutableStateOf(0) }

    // Udvash exception, store থেকে initialize
    val udvash = remember { mutableStateOf(store.udvashException) }

    // PIN তৈরি করার ইনপুট
    val newPin = remember { mutableStateOf("") }
    val newPin2 = remember { mutableStateOf("") }
    val showPinSetup = remember { mutableStateOf(false) }

    // Focus আগে শেষ করতে PIN যাচাইয়ের ডায়ালগ
    val showPinEnd = remember { mutableStateOf(false) }
    val endPinInput = remember { mutableStateOf("") }
    val statusMsg = remember { mutableStateOf("") }

    // Focus সেশনের সময় (মিনিট, ডিফল্ট ২৫) ও pause-এর পছন্দ
    val sessionMinutes = remember { mutableStateOf(25) }
    val pauseMinutes = remember { mutableStateOf(120) }

    // launchable অ্যাপের তালিকা ও Focus-এ অনুমোদিত অ্যাপ
    val launchableApps = remember { mutableStateOf(emptyList<FocusAppInfo>()) }
    // Null means the list has not loaded yet. The LaunchedEffect below fills it.
    val allowedApps = remember { mutableStateOf<Set<String>?>(null) }

    val running = store.focusRunningNow()
    // Active needs both the flag and an end time still in the future, so a session whose end has
    // passed shows as inactive even while the flag stays true. A pausedUntilMillis of 0 never
    // counts as paused.
    val active = store.sessionActive && store.sessionEndMillis > System.currentTimeMillis()
    val paused = active && System.currentTimeMillis() < store.pausedUntilMillis
    // For an end 90,500 ms away, integer division gives 90 s, which shows as "01:30". Minutes are
    // not wrapped at 60, so 100 minutes shows as "100:00". coerceAtLeast covers the end passing
    // between the two clock reads.
    val remainingSec = if (active) ((store.sessionEndMillis - System.currentTimeMillis()) / 1000).coerceAtLeast(0L) else 0L
    val countdownText = String.format("%02d:%02d", remainingSec / 60, remainingSec % 60)

    // চালু অবস্থায় প্রতি সেকেন্ডে UI ঘুরিয়ে কাউন্টডাউন চালাই
    LaunchedEffect(active) {
        while (store.sessionActive && store.sessionEndMillis > System.currentTimeMillis()) {
            kotlinx.coroutines.delay(1000)
            tick.value++
        }
        tick.value++
    }

    // Runs once while the screen stays in composition. A saved focusAllowed set takes priority
    // over the default ticked packages.
    LaunchedEffect(Unit) {
        launchableApps.value = loadLaunchableFocusApps(context)
        allowedApps.value = store.focusAllowed ?: focusDefaultTickedPackages(context)
    }

    val appsEditable = !running

    // tick পড়া হয়, যাতে tick বদলালে এই স্ক্রিন আবার আঁকা হয়
    if (tick.value < 0) Text("")

    androidx.compose.foundation.lazy.LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp)
    ) {
        item {
            FocusScreenItemContent(
                context = context,
                pickerEditable = appsEditable,
                running = running,
                onBack = onBack,
                sessionLive = active,
                isPaused = paused,
                countdownText = countdownText,
                store = store,
                selectedMinutes = sessionMinutes,
                showPinSetup = showPinSetup,
                message = statusMsg,
                allowedApps = allowedApps,
                refresh = tick,
                showPinExit = showPinEnd,
                pinInput = newPin,
                pinConfirm = newPin2,
                pinExitInput = endPinInput,
                launchableApps = launchableApps,
                udvashException = udvash,
                pauseChoice = pauseMinutes
            )
        }
    }
}

// Focus সেশন শুরু (PIN ও Accessibility চেক, তারপর অনুমোদিত অ্যাপ ও টাইমার সেট)
internal fun startSession(
    store: Store,
    context: Context,
    showPinSetup: MutableState<Boolean>,
    statusMsg: MutableState<String>,
    allowedApps: MutableState<Set<String>?>,
    sessionMinutes: MutableState<Int>,
    tick: MutableState<Int>,
) {
    // The PIN is checked before Accessibility. If either check fails, store is left untouched.
    if (!store.hasPin()) {
        showPinSetup.value = true
        statusMsg.value = "সেশন শুরু করতে প্রথমে ৪ সংখ্যার PIN ঠিক করো।"
    } else if (!isAccessibilityEnabled(context)) {
        statusMsg.value = "Accessibility অনুমতি ছাড়া সেশন শুরু করা যাবে না — আগে অনুমতি দাও, তারপর সেশন শুরু করো। অনুমতি Focus চালু করার আগেই দিতে হবে।"
    } else {
        // If the app list has not loaded (null), the stored focusAllowed is kept as it is.
        allowedApps.value?.let { store.setFocusAllowed(it) }
        // For example, 25 minutes adds 1,500,000 ms. The Long literal keeps the multiplication in
        // Long.
        val end = System.currentTimeMillis() + sessionMinutes.value * 60_000L
        store.sessionEndMillis = end
        store.sessionActive = true
        // Clears any earlier pause so the new session does not start out paused.
        store.pausedUntilMillis = 0L
        AlarmScheduler.scheduleFocusEnd(context, end)
        statusMsg.value = "Focus Mode চালু। টাইমার শেষ হলে নিজে থেকে বন্ধ হবে।"
        // Bumping tick makes FocusScreen recompose and recompute active from the values just
        // written.
        tick.value++
    }
}

// Focus সেশন বন্ধ
internal fun endSession(
    store: Store,
    context: Context,
    statusMsg: MutableState<String>,
    tick: MutableState<Int>,
) {
    // The store is cleared first and the alarm cancelled after. The tick bump then redraws the
    // screen as inactive.
    store.endFocusSession()
    AlarmScheduler.cancelFocusEnd(context)
    statusMsg.value = "Focus Mode বন্ধ হয়েছে।"
    tick.value++
}

// উদ্ভাস ব্যতিক্রম চালু/বন্ধ, সাথে সাথে store-এ
internal fun toggleUdvash(store: Store, udvash: MutableState<Boolean>) {
    udvash.value = !udvash.value
    store.udvashException = udvash.value
}

// কিছুক্ষণের বিরতি: সেশনের শেষ সময় বদলায় না, শুধু pausedUntilMillis পর্যন্ত ব্লকিং থামে
internal fun pauseAction(
    store: Store,
    pauseMinutes: MutableState<Int>,
    statusMsg: MutableState<String>,
    tick: MutableState<Int>,
) {
    store.pausedUntilMillis = System.currentTimeMillis() + pauseMinutes.value * 60_000L
    statusMsg.value = "${pauseMinutes.value} মিনিটের বিরতি। Pause শেষ হলে Focus নিজে থেকে আবার চালু হবে।"
    tick.value++
}

// কুইক সেটআপ: শুধু Chrome ও কল অ্যাপ টিক দেওয়া থাকে
internal fun quickSetupAllowedApps(context: Context, store: Store, allowedApps: MutableState<Set<String>?>) {
    val packages = focusDefaultTickedPackages(context)
    allowedApps.value = packages
    store.setFocusAllowed(packages)
}

internal fun openAccessibilitySettings(context: Context) {
    context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

@Composable
fun PermissionRow(
    name: String,
    status: String,
    onOpen: () -> Unit,
    enabled: Boolean = true
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(22.dp), border = SustCardBorder
    ) {
        Row(
            modifier = Modifier.padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column the rest of the row's width, which keeps the button
            // at the right end. When enabled is false, the button is disabled.
            Column(modifier = Modifier.weight(1f)) {
                Text(name, fontWeight = FontWeight.Bold, color = SustText)
                Text(status, fontSize = 13.sp, color = SustText2)
            }
            TextButton(onClick = onOpen, enabled = enabled, content = FocusScreenTexts.openLabel)
        }
    }
}
