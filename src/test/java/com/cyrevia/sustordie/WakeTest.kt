/*
 * Robolectric tests that drive the wake alarm from the outside: the main screen's cards,
 * AlarmReceiver broadcasts, AlarmRingingService, the WakeAlarmActivity photo screen and
 * basinMatchPercent. Activities are launched through `open`, which records each controller in
 * `started` so `close` can tear them down after the test. Photos come from CameraStandIn, whose
 * `scene` `shoot` sets just before tapping. The tests read state from Store, the reference file in
 * filesDir, and the shadow application's started-activity and service queues. Each interaction is
 * followed by `idle` so that Compose and the main looper settle before any assertion.
 */
package com.cyrevia.sustordie

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Looper
import android.view.KeyEvent
import android.widget.EditText
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.CameraStandIn
import java.io.File
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WakeTest {
    /**
     * The empty rule launches nothing itself. Robolectric builds the activities, and the rule only
     * finds and drives whatever Compose content is on screen.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so it is built over the application context only when a test first reads or writes
     * through it.
     */
    private val store by lazy { Store(app) }
    /**
     * Controllers in launch order. Tests that open a second screen over MainActivity rely on index
     * 0 being the main screen and index 1 the one it started.
     */
    private val started = ArrayList<ActivityController<out Activity>>()
    /**
     * Label of the photo button on the wake screen, and the button `shoot` taps by default.
     */
    private val capture = "ছবি তুলে প্রমাণ দাও"
    /**
     * Lazy, so each colour file is written to cacheDir only when a test first uses it. The same
     * file then serves as both camera scene and reference.
     */
    private val blue by lazy { jpeg("blue", Color.rgb(40, 80, 200)) }
    private val yellow by lazy { jpeg("yellow", Color.rgb(240, 220, 30)) }

    /**
     * CAMERA is granted before every test, so any permission check in the screens sees it held.
     */
    @Before fun camera() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    /**
     * Pause, stop and destroy every controller still listed. Tests that destroy a controller
     * themselves remove it from `started` first, so it is not torn down twice.
     */
    @After fun close() = started.forEach { it.pause().stop().destroy() }

    /** A photo made here: a solid colour saved as a JPEG. */
    private fun jpeg(name: String, color: Int) = File(app.cacheDir, "$name.jpg").apply {
        // A 64×64 bitmap filled with one colour. The images differ only in colour, so the match
        // results depend on colour alone.
        val bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /**
     * The file name carries the grey level, so different levels never overwrite each other.
     */
    private fun grey(v: Int) = jpeg("grey$v", Color.rgb(v, v, v))

    /**
     * Compose settles first. Then the main looper runs its posted work, such as camera callbacks
     * and toasts. Compose is waited on again because that work can change state and trigger a
     * recomposition.
     */
    private fun idle() { rule.waitForIdle(); shadowOf(Looper.getMainLooper()).idle(); rule.waitForIdle() }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        // The current top activity is paused and stopped, as happens when a new screen covers it.
        started.lastOrNull()?.pause()?.stop()
        // `setup` takes the activity through create, start and resume.
        val c = Robolectric.buildActivity(cls, intent).setup()
        started += c; idle()
        return c.get()
    }

    /** The phone starts the activity the app asked for. */
    private fun openStarted(): WakeAlarmActivity {
        // Takes the oldest queued start request from the shadow application, so requests are
        // consumed in the order the app made them.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WakeAlarmActivity::class.java.name, intent.component!!.className)
        // The recorded intent is opened unchanged, so its extras reach the screen.
        return open(WakeAlarmActivity::class.java, intent)
    }

    /**
     * Each name becomes a boolean extra set to true. For example, `wake("test_mode")` opens a test
     * run.
     */
    private fun wake(vararg extra: String) =
        open(WakeAlarmActivity::class.java, Intent(app, WakeAlarmActivity::class.java).apply { extra.forEach { putExtra(it, true) } })

    /** The camera sees [scene]; the user taps [button]. */
    private fun shoot(scene: File, button: String = capture) {
        CameraStandIn.scene = scene
        rule.onNodeWithText(button).performClick(); idle()
    }

    private fun tabAndScrollTo(text: String) {
        // Several nodes can carry the tab's label; the first is clicked. Then the single
        // scrollable container scrolls until the target text is in view.
        rule.onAllNodesWithText("অ্যালার্ম").onFirst().performClick(); idle()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))
    }

    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Only alarms whose PendingIntent carries the wake action count, so other alarms the app
     * schedules do not affect the counts.
     */
    private fun wakeAlarmsHeld() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.action == "com.cyrevia.sustordie.WAKE_ALARM" }

    /**
     * Returns null once the ringing notification with id 4002 has been cancelled or was never
     * posted.
     */
    private fun ringNotification() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(4002)

    @Test fun basinCardSetsTheReference() {
        open(MainActivity::class.java)
        tabAndScrollTo("বেসিনের রেফারেন্স সেট করো")
        assertTrue(shows("সেট করা নেই"))
        rule.onNodeWithText("বেসিনের রেফারেন্স সেট করো").performClick()
        val screen = openStarted()
        // The card's intent opens the screen in reference mode.
        assertTrue(screen.setReferenceMode)
        shoot(blue, "রেফারেন্স ছবি তুলি")
        assertArrayEquals(blue.readBytes(), File(app.filesDir, "basin-reference.jpg").readBytes())
        assertTrue(screen.isFinishing)
        // The finished wake screen is index 1. Removing it before destroying it keeps `close` from
        // touching it again.
        started.removeAt(1).pause().stop().destroy()
        // Restarting the main screen makes its card re-read the stored reference.
        started[0].restart().resume(); idle()
        assertTrue(shows("সেট করা আছে ✓"))
        assertTrue(shows("রেফারেন্স ছবি বদলাও"))
    }

    @Test fun realWakeStopsOnlyOnTheBasinPhoto() {
        blue.copyTo(basinReferenceFile(app))
        // Registers a 600-second duration for the default alarm ringtone so ShadowMediaPlayer can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), ShadowMediaPlayer.MediaInfo(600_000, 0))
        val players = ArrayList<ShadowMediaPlayer>()
        // Collects every player in creation order, so the test can check which one is still
        // playing after a rotation.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        AlarmReceiver().onReceive(app, Intent("com.cyrevia.sustordie.WAKE_ALARM"))
        assertTrue(System.currentTimeMillis() - store.wakeStartMillis < 60_000)
        assertTrue(ringNotification() != null)
        assertEquals(AlarmRingingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        openStarted()
        // the phone is turned while the screen rings: one ringtone rings on
        val screen = started.last().recreate().get() as WakeAlarmActivity; idle()
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.STARTED), players.map { it.state })
        assertTrue(screen.cameraBound)

        // Yellow against the blue reference scores 52, under the gate. The photo is dropped, no
        // proof time is stored, and the ringing goes on.
        shoot(yellow)
        assertFalse(screen.isFinishing)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("বেসিনের ছবি মিলছে না"))
        assertNull(screen.photoFile)
        assertEquals(0L, store.wakeProofMillis)
        assertTrue(ringNotification() != null)

        shoot(blue) // the user takes another, at the basin
        assertTrue(screen.isFinishing)
        assertTrue(System.currentTimeMillis() - store.wakeProofMillis < 60_000)
        assertNull(ringNotification())
        assertEquals(AlarmRingingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)
        // After proof, exactly one wake alarm remains, and it is set for 05:45 local time.
        val next = Calendar.getInstance().apply { timeInMillis = wakeAlarmsHeld().single().triggerAtMs }
        assertEquals(5 to 45, next.get(Calendar.HOUR_OF_DAY) to next.get(Calendar.MINUTE))
    }

    @Test fun aRegularAlarmAndItsStopLeaveTheWakeRinging() {
        blue.copyTo(basinReferenceFile(app))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), ShadowMediaPlayer.MediaInfo(600_000, 0))
        AlarmReceiver().onReceive(app, Intent("com.cyrevia.sustordie.WAKE_ALARM"))
        // The service is built from the start request the receiver queued and is given start id 1.
        val service = Robolectric.buildService(AlarmRingingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The foreground notification text is compared exactly as written.
        assertEquals("বেসিনে গিয়ে ছবি তুলে অ্যালার্ম বন্ধ করো। ১৫ মিনিট পর PIN দিয়ে বন্ধ করা যাবে।",
            shadowOf(service.get()).lastForegroundNotification.extras.getCharSequence("android.text"))
        val screen = openStarted()
        // A regular alarm with `notify` false arrives while the wake rings. Its start request
        // becomes start id 2.
        AlarmReceiver().onReceive(app, Intent("com.cyrevia.sustordie.ALARM").putExtra("label", "ক্লাস").putExtra("notify", false))
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        val alarm = shadowOf(app).nextStartedActivity
        open(AlarmActivity::class.java, alarm)
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 3) // its stop intent
        rule.onNodeWithText("বন্ধ করো").performClick(); idle()
        started.removeAt(1).pause().stop().destroy()
        started[0].restart().resume()
        // Advances the looper clock two minutes, running any delayed work, such as a timeout from
        // the regular alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); idle()
        assertTrue(AlarmRingingService.isRinging())
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
        shoot(blue)
        assertTrue(screen.isFinishing)
        assertEquals(AlarmRingingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertFalse(AlarmRingingService.isRinging())
    }

    @Test fun pinStopsTheWakeAfterFifteenMinutes() {
        store.setPin("1234")
        // The start time is 16 minutes in the past, past the 15-minute point where the PIN way
        // opens.
        store.wakeStartMillis = System.currentTimeMillis() - 16 * 60_000L
        val screen = wake()
        rule.onNodeWithText("PIN দাও").performClick(); idle()
        fun enter(pin: String) {
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            (shadowOf(dialog).view as EditText).setText(pin)
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        }
        enter("9999")
        assertEquals("ভুল PIN।", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        rule.onNodeWithText("PIN দাও").performClick(); idle()
        enter("1234")
        assertTrue(screen.isFinishing)
        assertEquals(AlarmRingingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Stopping by PIN still leaves exactly one wake alarm scheduled.
        assertEquals(1, wakeAlarmsHeld().size)
    }

    @Test fun testRunFromTheFooterChecksThePhotoAndStoresNothing() {
        blue.copyTo(basinReferenceFile(app))
        open(MainActivity::class.java)
        tabAndScrollTo("পরীক্ষা শুরু")
        // Trigger times are recorded before the run, so the test can show that a test run moves no
        // alarm.
        val heldBefore = wakeAlarmsHeld().map { it.triggerAtMs }
        rule.onNodeWithText("পরীক্ষা শুরু").performClick()
        val screen = openStarted()
        assertTrue(screen.testMode)
        assertTrue(shows("পরীক্ষা মোড"))
        // A test run records no start time and starts no ringing service.
        assertEquals(0L, store.wakeStartMillis)
        assertNull(shadowOf(app).nextStartedService)
        shoot(yellow)
        assertFalse(screen.isFinishing)
        shoot(blue)
        assertTrue(screen.isFinishing)
        assertEquals(0L, store.wakeProofMillis)
        assertNull(shadowOf(app).nextStoppedService)
        assertEquals(heldBefore, wakeAlarmsHeld().map { it.triggerAtMs })
        assertArrayEquals(blue.readBytes(), basinReferenceFile(app).readBytes())
    }

    @Test fun backClosesOnlyTestAndReferenceRuns() {
        // Sends a full press, down then up.
        fun back(a: Activity) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { a.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        val real = wake()
        back(real)
        assertFalse(real.isFinishing)
        assertEquals("অ্যালার্ম বন্ধ করতে ছবি তোলো, অথবা ১৫ মিনিট পর PIN দাও।", ShadowToast.getTextOfLatestToast())
        val test = wake("test_mode")
        back(test)
        assertTrue(test.isFinishing)
        val reference = wake("set_reference")
        back(reference)
        assertTrue(reference.isFinishing)
    }

    @Test fun basinMatchPercentAndThe82PercentGate() {
        assertEquals(100, basinMatchPercent(blue, blue))
        // Blue against yellow scores 52. The gate is shown below: 81 is rejected and 82 is
        // accepted.
        assertEquals(52, basinMatchPercent(blue, yellow))
        // A mean grey difference of 48 gives 82, of 49 gives 81.
        assertEquals(82, basinMatchPercent(grey(100), grey(148)))
        assertEquals(81, basinMatchPercent(grey(100), grey(149)))
        // A file that is not an image gives null rather than a score.
        assertNull(basinMatchPercent(blue, File(app.cacheDir, "none.jpg").apply { writeText("x") }))

        grey(100).copyTo(basinReferenceFile(app))
        val screen = wake("test_mode")
        shoot(grey(149))
        assertFalse(screen.isFinishing)
        shoot(grey(148))
        assertTrue(screen.isFinishing)
        // With the reference file gone, the gate is skipped and a yellow photo ends the run.
        basinReferenceFile(app).delete() // no reference: any photo passes
        val free = wake("test_mode")
        shoot(yellow)
        assertTrue(free.isFinishing)
    }

    @Test fun pinWayOpensAfterFifteenMinutesAndWithoutAPinOffersTheApp() {
        // 14 min 50 s after the start, the rung is 2 and the PIN button is absent. At 15 min 1 s
        // the rung is 3.
        store.wakeStartMillis = System.currentTimeMillis() - 14 * 60_000L - 50_000L
        assertEquals(2, store.epochRung())
        val screen = wake()
        assertFalse(shows("PIN দাও"))
        store.wakeStartMillis = System.currentTimeMillis() - 15 * 60_000L - 1_000L
        assertEquals(3, store.epochRung())
        rule.mainClock.advanceTimeBy(1_100); idle() // the clock face ticks
        rule.onNodeWithText("PIN দাও").performClick(); idle()
        // With no PIN stored, the dialog's positive button sends the user to MainActivity. The
        // wake screen finishes and the service stops.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
        assertEquals(AlarmRingingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test fun referenceRunReplacesTheOldReferenceWithoutTheGate() {
        blue.copyTo(basinReferenceFile(app))
        val screen = wake("set_reference")
        // A reference run stores the new photo without comparing it to the old reference, so
        // yellow replaces blue.
        shoot(yellow, "রেফারেন্স ছবি তুলি")
        assertArrayEquals(yellow.readBytes(), basinReferenceFile(app).readBytes())
        assertTrue(screen.isFinishing)
        assertEquals(0L, store.wakeStartMillis)
        basinReferenceFile(app).delete()
        // The reference path becomes a directory holding a file, so saving a new reference there
        // fails. The screen shows the retry toast and stays open.
        File(basinReferenceFile(app), "x").apply { parentFile!!.mkdirs(); writeText("x") } // cannot be replaced
        val failing = wake("set_reference")
        shoot(blue, "রেফারেন্স ছবি তুলি")
        assertEquals("রেফারেন্স রাখা যায়নি, আবার চেষ্টা করো।", ShadowToast.getTextOfLatestToast())
        assertFalse(failing.isFinishing)
    }
}
