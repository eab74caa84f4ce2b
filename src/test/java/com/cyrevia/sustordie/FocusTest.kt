/*
 * Drives Focus Mode through MainActivity's Today tab and the Focus screen, plus BlockActivity and
 * FocusBlockService. Tests check Store state, the focus-end alarm and the started activities. The
 * top-level helpers set up the phone: installApp adds launchable apps to the shadow package
 * manager, accessibilityOn switches on the app's accessibility service, runSession starts a
 * session with PIN 1234, and windowOf builds a window-change event. FocusRulesTest uses these
 * helpers too. A session only blocks apps while focusRunningNow holds. The UI starts it only when
 * the accessibility service is on and a PIN is set.
 */
package com.cyrevia.sustordie

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The action the focus-end alarm's intent must carry. It is used to pick that alarm out of all
 * held alarms.
 */
internal const val FOCUS_END = "com.cyrevia.sustordie.FOCUS_END"

/** Another app on the phone, with a launcher icon (and a dial screen, for a phone app). */
internal fun installApp(pkg: String, label: String, dialer: Boolean = false) {
    val app = RuntimeEnvironment.getApplication()
    val pm = shadowOf(app.packageManager)
    // The label is stored as nonLocalizedLabel, so it is shown as is, without a resource lookup.
    pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label } })
    val main = ComponentName(pkg, "$pkg.Main")
    pm.addActivityIfNotPresent(main)
    // A MAIN/LAUNCHER filter makes the app show up among launchable apps. An extra ACTION_DIAL
    // filter marks it as a phone app.
    pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    if (dialer) pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_DIAL))
}

/** The user switches this app's accessibility service on in the phone's settings. */
internal fun accessibilityOn() {
    val app = RuntimeEnvironment.getApplication()
    val info = AccessibilityServiceInfo().apply {
        setResolveInfo(ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = app.packageName; name = FocusBlockService::class.java.name } })
        feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC
    }
    // Only FocusBlockService is reported as enabled, with generic feedback.
    shadowOf(app.getSystemService(AccessibilityManager::class.java)).setEnabledAccessibilityServiceList(listOf(info))
}

/** A session that runs for [minutes] more, with the PIN 1234. */
internal fun Store.runSession(minutes: Int) {
    setPin("1234")
    sessionActive = true
    // Multiplying by 60_000L makes the product a Long, so long sessions cannot overflow Int.
    sessionEndMillis = System.currentTimeMillis() + minutes * 60_000L
}

/**
 * The kind of event the service gets when another app's window comes to the front.
 */
internal fun windowOf(pkg: String) = AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg }

@RunWith(RobolectricTestRunner::class)
class FocusTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app = RuntimeEnvironment.getApplication()
    private val store = Store(app)
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    private fun has(text: String, substring: Boolean = false) = rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    private fun shows(text: String) = assertTrue(text, has(text, substring = true))

    private fun click(text: String, scroll: Boolean = true) {
        rule.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick(); rule.waitForIdle()
    }

    private fun type(label: String, text: String) { rule.onNodeWithText(label).performScrollTo().performTextReplacement(text) }

    /**
     * Null when no focus-end alarm is held. It fails the test if more than one is held.
     */
    private fun focusEndAlarm() = alarms.scheduledAlarms.singleOrNull { shadowOf(it.operation).savedIntent.action == FOCUS_END }

    private fun startedActivity(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Pops starts until the queue is empty, so the next read sees only new starts.
     */
    private fun drainStarted() { while (startedActivity() != null) Unit }

    /** Today tab → the Focus card (below the fold) → "শুরু করুন"; waits for the app list. */
    private fun openFocus() {
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("শুরু করুন"))
        rule.onNodeWithText("শুরু করুন").performClick()
        // The app list loads in the background, so the test waits up to 5 seconds for the loading
        // text to go away.
        rule.waitUntil(5000) { !has("অ্যাপের তালিকা লোড হচ্ছে…") }
    }

    @Test fun setAndChangePin() {
        openFocus()
        // With no PIN yet, starting a session shows the set-PIN form instead.
        click("সেশন চালু")
        type("সেশন PIN সেট করুন", "1234"); type("আবার PIN লিখুন", "1243")
        click("PIN কনফার্ম")
        // Two different entries are refused with the must-match message, and nothing is stored.
        shows("দুবার একই হতে হবে"); assertFalse(store.hasPin())
        // Matching entries that contain a letter are still refused.
        type("সেশন PIN সেট করুন", "12a4"); type("আবার PIN লিখুন", "12a4")
        click("PIN কনফার্ম")
        assertFalse(store.hasPin())
        type("সেশন PIN সেট করুন", "1234"); type("আবার PIN লিখুন", "1234")
        click("PIN কনফার্ম")
        assertTrue(store.checkPin("1234"))
        shows("PIN ঠিক হয়েছে")
        // After a PIN is set, the form is hidden until the user asks to change the PIN.
        assertFalse(has("সেশন PIN সেট করুন"))
        // changed again: the new PIN stops a session, the old one no longer does
        click("PIN পরিবর্তন করো")
        type("সেশন PIN সেট করুন", "5678"); type("আবার PIN লিখুন", "5678")
        click("PIN কনফার্ম")
        accessibilityOn()
        click("সেশন চালু")
        click("সেশন বন্ধ")
        // The old PIN is wrong after the change, so the session keeps running.
        type("PIN দিন (বন্ধ করতে)", "1234"); click("OK (বন্ধ), সেব্যাক")
        assertTrue(store.sessionActive)
        type("PIN দিন (বন্ধ করতে)", "5678"); click("OK (বন্ধ), সেব্যাক")
        assertFalse(store.sessionActive)
    }

    @Test fun startSessionNeedsTheAccessibilityService() {
        installApp("com.android.chrome", "Chrome")
        store.setPin("1234")
        openFocus()
        click("সেশন চালু")
        // Without the accessibility service, starting is refused. No session starts and no alarm
        // is set.
        shows("Accessibility অনুমতি ছাড়া সেশন শুরু করা যাবে না")
        assertFalse(store.sessionActive); assertNull(focusEndAlarm())

        accessibilityOn()
        click("50 মি.")
        click("সেশন চালু")
        val end = store.sessionEndMillis
        assertTrue(store.focusRunningNow())
        assertTrue(end - System.currentTimeMillis() in 49 * 60_000L..50 * 60_000L)
        // Starting saves the default allow list, here only com.android.chrome.
        assertEquals(setOf("com.android.chrome"), store.focusAllowed)
        // The focus-end alarm fires exactly at the stored end.
        assertEquals(end, focusEndAlarm()!!.triggerAtMs)
        shows("ফোকাস সেশন চলছে")
        // Either 50:00 or 49:50 to 49:59 is accepted, which allows for up to ten seconds between
        // start and check.
        assertTrue(has("50:00") || (50..59).any { has("49:$it") })
        // the countdown runs: a second later the screen shows the time left now
        store.sessionEndMillis = System.currentTimeMillis() + 10 * 60_000L + 500
        // Advances only Compose's clock, past one second, so the countdown recomputes. The extra
        // 500 ms covers the real time that passes meanwhile.
        rule.mainClock.advanceTimeBy(1100)
        shows("10:00")
    }

    @Test fun stopEarlyWithThePin() {
        store.runSession(30)
        AlarmScheduler.scheduleFocusEnd(app, store.sessionEndMillis)
        openFocus()
        click("সেশন বন্ধ")
        // Cancel closes the PIN prompt and leaves the session running.
        click("বাতিল")
        assertFalse(has("PIN দিন (বন্ধ করতে)"))
        click("সেশন বন্ধ")
        type("PIN দিন (বন্ধ করতে)", "0000")
        click("OK (বন্ধ), সেব্যাক")
        // A wrong PIN shows the error and keeps the session active.
        shows("ভুল PIN"); assertTrue(store.sessionActive)
        type("PIN দিন (বন্ধ করতে)", "1234")
        click("OK (বন্ধ), সেব্যাক")
        // Stopping with the right PIN also cancels the focus-end alarm.
        assertFalse(store.sessionActive); assertNull(focusEndAlarm())
        shows("Focus Mode বন্ধ হয়েছে।"); shows("বর্তমানে বন্ধ")
    }

    @Test fun pauseStopsBlockingAndKeepsTheEnd() {
        installApp("com.example.game", "Game")
        store.runSession(90)
        val end = store.sessionEndMillis
        openFocus()
        click("60 মি.")
        click("চালাবো")
        // The pause ends about 60 minutes from now, and the session end is not moved.
        assertTrue(store.pausedUntilMillis - System.currentTimeMillis() in 59 * 60_000L..60 * 60_000L)
        assertEquals(end, store.sessionEndMillis)
        shows("বিরতিতে আছে — সেশন চলছে")
        drainStarted()
        // While paused, a window change to a non-allowed app starts no block screen.
        Robolectric.setupService(FocusBlockService::class.java).onAccessibilityEvent(windowOf("com.example.game"))
        assertNull(startedActivity())
    }

    @Test fun allowList() {
        installApp("com.android.chrome", "Chrome")
        installApp("com.example.game", "Game")
        installApp("com.example.dialer", "Phone", dialer = true)
        store.setPin("1234")
        openFocus()
        // rows: the two fixed ones, Chrome, Game, Phone, then the Udvash exception
        val box = { i: Int -> rule.onAllNodes(isToggleable())[i].performScrollTo() }
        // Rows show package names, and this app has no row of its own.
        shows("com.example.game")
        assertFalse(has(app.packageName))
        // Defaults: the com.android.chrome row on, the game off, the phone app on.
        box(2).assertIsOn(); box(3).assertIsOff(); box(4).assertIsOn()
        box(2).performClick(); rule.waitForIdle()
        assertEquals(setOf("com.example.dialer"), store.focusAllowed)
        // The allow-all button ticks every listed app.
        click("সব অ্যাপই চলবে ✓")
        assertEquals(setOf("com.android.chrome", "com.example.game", "com.example.dialer"), store.focusAllowed)
        box(3).assertIsOn()
        // The quick setup keeps com.android.chrome and the phone app only.
        click("কুইক সেটআপ (শুধু Chrome ও ইমার্জেন্সি কল)")
        assertEquals(setOf("com.android.chrome", "com.example.dialer"), store.focusAllowed)
        box(3).assertIsOff()
        // Box 5 is the udvashException toggle. Unticking it saves false.
        box(5).performClick(); rule.waitForIdle()
        assertFalse(store.udvashException)
        // locked while a session runs
        accessibilityOn()
        click("সেশন চালু")
        // While a session runs, app rows are locked, but the exception toggle stays usable.
        box(3).assertIsNotEnabled(); box(5).assertIsEnabled()
        shows("সেশন চলাকালীন তালিকা বদলানো যাবে না।")
    }

    @Test fun permissionRowsOpenTheirSettings() {
        openFocus()
        shows("দেওয়া হয়নি ✗ — ব্লকিং-এর জন্য আবশ্যক")
        drainStarted()
        // Clicks the five Open buttons in screen order and records the settings action each one
        // starts.
        val opened = (0 until 5).map { i ->
            rule.onAllNodesWithText("Open")[i].performScrollTo().performClick(); rule.waitForIdle()
            startedActivity()?.action
        }
        assertEquals(listOf(Settings.ACTION_ACCESSIBILITY_SETTINGS, Settings.ACTION_USAGE_ACCESS_SETTINGS,
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_APP_NOTIFICATION_SETTINGS,
            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM), opened)
    }

    @Test fun blockingCoversAnAppThatIsNotAllowed() {
        installApp("com.example.game", "Game")
        store.runSession(25)
        store.setFocusAllowed(setOf("com.android.chrome"))
        drainStarted()
        Robolectric.setupService(FocusBlockService::class.java).onAccessibilityEvent(windowOf("com.example.game"))
        // A blocked app brings up BlockActivity, which names the package in blocked_package.
        val block = startedActivity()!!
        assertEquals(BlockActivity::class.java.name, block.component?.className)
        assertEquals("com.example.game", block.getStringExtra("blocked_package"))
    }

    @Test fun blockActivity() {
        installApp("com.android.chrome", "Chrome")
        installApp("com.example.game", "Game")
        store.runSession(25)
        store.setFocusAllowed(setOf("com.android.chrome"))
        val intent = Intent(app, BlockActivity::class.java).putExtra("blocked_package", "com.example.game")
        // Launches a fresh BlockActivity for the game and drops the starts made during launch. It
        // runs one action, then requires that the action finished or destroyed the screen.
        fun launch(act: (BlockActivity) -> Unit) = ActivityScenario.launch<BlockActivity>(intent).use { sc ->
            lateinit var a: BlockActivity
            sc.onActivity { a = it }
            drainStarted()
            act(a)
            assertTrue(a.isFinishing || a.isDestroyed)
        }
        launch {
            shows("\"Game\" এখন খোলা যাবে না")
            // Lists this app's name and then the labels of the allowed apps.
            shows("চলবে শুধু SUST OR DIE, Chrome।")
            // Clicked without scrolling, as on this screen the buttons are tapped as shown.
            click("জরুরি 999 ডায়াল", scroll = false)
            // The emergency button opens the dialer with 999, not a direct call.
            startedActivity()!!.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:999", it.dataString) }
            click("প্রস্তুতিতে ফিরে যাও", scroll = false)
            assertEquals(MainActivity::class.java.name, startedActivity()?.component?.className)
        }
        launch {
            // Back does not leave to the blocked app. It sends the user to MainActivity.
            @Suppress("DEPRECATION") it.onBackPressed()
            assertEquals(MainActivity::class.java.name, startedActivity()?.component?.className)
        }
        launch {
            click("২ ঘণ্টার জন্য বিরতি নাও", scroll = false)
            // A two-hour pause ends about 120 minutes from now, and blocking stops at once.
            assertTrue(store.pausedUntilMillis - System.currentTimeMillis() in 119 * 60_000L..120 * 60_000L)
            assertFalse(store.focusRunningNow())
        }
    }

    @Test fun sessionEnds() {
        store.runSession(25)
        AlarmScheduler.scheduleFocusEnd(app, store.sessionEndMillis)
        openFocus()
        shows("ফোকাস সেশন চলছে")
        // Fires the focus-end alarm and idles the main looper so the receiver ends the session.
        alarms.fireAlarm(focusEndAlarm()!!)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(store.sessionActive)
        val notice = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(3001)
        assertEquals("Focus Mode শেষ", notice.extras.getCharSequence("android.title"))
        // Moving Compose's clock past one second lets the screen see the ended session and show
        // the off state.
        rule.mainClock.advanceTimeBy(1100)
        shows("বর্তমানে বন্ধ")
    }
}
