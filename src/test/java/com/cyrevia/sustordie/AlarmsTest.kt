/*
 * Drives the alarm features through the real MainActivity UI, the receivers and the services. It
 * checks the results in Store, the shadow AlarmManager, the notification manager and the started
 * activities and services. The helpers scroll before they click, because the Alarms tab is a
 * scrolling list. assertArmedAsStored is the shared check: the alarms held by the system must
 * match the stored list exactly. Request codes used here: 1000 plus index for list alarms, 2000
 * plus index for their notifications, 3000 and 3001 for focus end, and 4001 and 4002 for the wake
 * alarm.
 */
package com.cyrevia.sustordie

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.time.LocalTime
import java.time.ZonedDateTime

/** One test per job of the Alarms issue, each from where the user or the phone starts it. */
@RunWith(RobolectricTestRunner::class)
class AlarmsTest {
    /**
     * Launching MainActivity before each test already arms the stored or default alarms. Several
     * tests rely on that without scheduling anything themselves.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * These are getters because rule.activity exists only after launch. Each new Store reads the
     * same preferences file.
     */
    private val app get() = rule.activity.application
    private val store get() = Store(app)
    private val am get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val nm get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Drops the activity starts made during launch, so a later nextStartedActivity only sees what
     * the test itself triggered.
     */
    @Before fun clearStarts() { shadowOf(app).clearNextStartedActivities() }

    private fun shows(text: String) =
        assertTrue(text, rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty())
    /**
     * Clicks the first node with the label, so the same text may also appear elsewhere on the
     * screen.
     */
    private fun tab(label: String) { rule.onAllNodesWithText(label).onFirst().performClick(); rule.waitForIdle() }
    /** Scrolls the Alarms list to the node with this text and returns it. */
    private fun node(text: String): SemanticsNodeInteraction {
        // Scrolls the first scrollable container, which must be the list holding the text.
        // Otherwise a lazy row that is off screen would not exist to be found.
        rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))
        return rule.onAllNodesWithText(text, substring = true).onFirst()
    }
    private fun click(text: String) { node(text).performClick(); rule.waitForIdle() }
    private fun rowButton(button: String, label: String) {
        // Scrolls the label into view first. It then picks the button whose sibling carries that
        // label, so the click hits the button in the same row.
        node(label); rule.onNode(hasText(button) and hasAnySibling(hasText(label))).performClick(); rule.waitForIdle()
    }

    /** The next moment the clock shows hh:mm, strictly after now. */
    private fun nextAt(hhmm: String): Long {
        val now = ZonedDateTime.now()
        val at = now.with(LocalTime.parse(hhmm))
        // A time equal to now counts as passed and moves to the next day, the same rule
        // scheduleAll follows.
        return (if (at.isAfter(now)) at else at.plusDays(1)).toInstant().toEpochMilli()
    }
    /** request code → trigger time of each alarm AlarmManager holds. */
    private fun held() = am.scheduledAlarms.associate { shadowOf(it.operation).requestCode to it.triggerAtMs }
    private fun assertArmedAsStored() {
        val stored = store.loadAlarms(shiftedAlarmDefaults())
        // Indexes are counted over the whole stored list before disabled items are filtered out. A
        // disabled item therefore keeps its index, but no code is expected for it.
        val expected = stored.withIndex().filter { it.value.enabled }.associate { 1000 + it.index to nextAt(it.value.time) }
        assertEquals(expected, held().filterKeys { it in 1000..1999 })
    }
    private fun fire(code: Int) {
        // Firing sends the stored PendingIntent. Idling the main looper lets the receiver run
        // before the asserts.
        am.fireAlarm(am.scheduledAlarms.first { shadowOf(it.operation).requestCode == code })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun alarmsTabListsTheStoredAlarmsOrTheDefaults() {
        tab("অ্যালার্ম")
        // Nothing is stored yet, so each default label must be listed with its time in 12-hour
        // form.
        for (a in shiftedAlarmDefaults()) { node(a.label); shows(formatTime12(a.time)) }
        // Switching tabs away and back makes the Alarms tab read the newly saved list.
        tab("আজকের দিন")
        store.saveAlarms(listOf(AlarmItem("21:05", "রাতের পড়া", true, "content://song/1", false)))
        tab("অ্যালার্ম")
        // 21:05 shows as 09:05 PM. The non-null sound URI and notify=false each show their own
        // status text.
        node("রাতের পড়া"); shows("09:05 PM"); shows("নিজের গান"); shows("নোটিফিকেশন: বন্ধ")
    }

    @Test fun toggleEditAddAndDeleteAreSavedShownAndArmed() {
        tab("অ্যালার্ম")
        // The launch has armed the defaults, so this check already passes before any edit.
        assertArmedAsStored()
        // toggle off the 06:30 alarm
        node("ক্লাস শুরু (৪ ঘণ্টা)")
        rule.onNode(isToggleable() and hasAnySibling(hasText("ক্লাস শুরু (৪ ঘণ্টা)"))).performClick(); rule.waitForIdle()
        // Index 1 is the 06:30 alarm in the defaults.
        assertFalse(store.loadAlarms(emptyList())[1].enabled)
        assertArmedAsStored()
        // edit it: +5 minutes, new label; it stays disabled
        rowButton("এডিট", "ক্লাস শুরু (৪ ঘণ্টা)")
        shows("বদলাচ্ছো: 06:30 AM — ক্লাস শুরু (৪ ঘণ্টা)")
        rule.onNodeWithText("+5").performClick()
        rule.onNodeWithText("লেবেল (ঐচ্ছিক)").performTextReplacement("ক্লাস")
        rule.onNodeWithText("সংরক্ষণ করো").performScrollTo().performClick(); rule.waitForIdle()
        // Editing changes only the time and label. The enabled flag stays false, the sound stays
        // null and notify stays true.
        assertEquals(AlarmItem("06:35", "ক্লাস", false, null, true), store.loadAlarms(emptyList())[1])
        node("ক্লাস"); shows("06:35 AM")
        assertArmedAsStored()
        // add 11:00 PM
        click("নতুন অ্যালার্ম")
        // The new-alarm picker starts at hour 12, so one step down gives 11, and PM then makes it
        // 23:00.
        rule.onAllNodesWithText("−").onFirst().performClick() // hour 12 → 11
        rule.onNodeWithText("PM").performClick()
        rule.onNodeWithText("লেবেল (ঐচ্ছিক)").performTextReplacement("ঘুম")
        rule.onNodeWithText("সংরক্ষণ করো").performScrollTo().performClick(); rule.waitForIdle()
        // A new alarm is appended at the end and is enabled.
        assertEquals(AlarmItem("23:00", "ঘুম", true, null, true), store.loadAlarms(emptyList()).last())
        node("11:00 PM")
        assertArmedAsStored()
        // delete the first alarm: codes shift down and the last code is cancelled
        rowButton("ডিলিট", "ঘুম থেকে ওঠা + দিনের পরিকল্পনা")
        // Seven defaults plus the added one made eight, codes 1000..1007. After the delete, seven
        // stay.
        assertEquals(7, store.loadAlarms(emptyList()).size)
        assertTrue(rule.onAllNodesWithText("ঘুম থেকে ওঠা + দিনের পরিকল্পনা").fetchSemanticsNodes().isEmpty())
        // The exact match means the alarm formerly at code 1007 no longer exists, and every later
        // alarm now answers to a code one lower.
        assertArmedAsStored()
    }

    /**
     * Asserts one sound across all layers: the global setting, each of the seven stored alarms,
     * and the extra on every armed intent.
     */
    private fun assertSound(uri: String?) {
        assertEquals(uri, store.globalAlarmSound)
        assertEquals(List(7) { uri }, store.loadAlarms(emptyList()).map { it.soundUri })
        for (a in am.scheduledAlarms.filter { shadowOf(it.operation).requestCode in 1000..1999 })
            // A null URI travels as an empty "soundUri" extra, never as a missing one.
            assertEquals(uri ?: "", shadowOf(a.operation).savedIntent.getStringExtra("soundUri"))
        assertTrue(rule.onAllNodesWithText("রিংটোন বাছুন").fetchSemanticsNodes().isEmpty()) // chooser closed
        // Only the last row is checked for the status text. The node helper scrolls there first.
        node(shiftedAlarmDefaults().last().label); shows(if (uri != null) "নিজের গান" else "ডিফল্ট শব্দ")
    }

    @Test fun globalSoundPickersSetTheSoundOfEveryAlarm() {
        val act = rule.activity
        tab("অ্যালার্ম")
        click("শব্দ বাছাই")
        rule.onNodeWithText("রিংটোন বাছুন").performClick(); rule.waitForIdle()
        val picker = shadowOf(act).nextStartedActivityForResult.intent
        // The ringtone chooser must ask for alarm tones only.
        assertEquals(RingtoneManager.TYPE_ALARM, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1))
        val tone = "content://media/internal/audio/media/7"
        // Robolectric does not run the chooser, so the test hands the result back as the system
        // would, with the picked URI in EXTRA_RINGTONE_PICKED_URI.
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(tone)))
        rule.waitForIdle()
        assertSound(tone)
        // the phone's song: the audio permission is asked first, then the picker opens
        click("শব্দ বাছাই")
        rule.onNodeWithText("ফোনের গান বাছুন").performClick(); rule.waitForIdle()
        val ask = shadowOf(act).lastRequestedPermission
        // Picking a phone song must first ask only for READ_MEDIA_AUDIO.
        assertEquals(listOf(android.Manifest.permission.READ_MEDIA_AUDIO), ask.requestedPermissions.toList())
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO)
        // Granting in the shadow does not call back on its own, so the result is delivered by
        // hand. Only then does the song picker open.
        act.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        rule.waitForIdle()
        val songPicker = shadowOf(act).nextStartedActivityForResult.intent
        // The song picker asks for any audio type, and its result comes back as the intent data.
        assertEquals("audio/*", songPicker.type)
        val song = "content://media/external/audio/media/42"
        shadowOf(act).receiveResult(songPicker, Activity.RESULT_OK, Intent().setData(Uri.parse(song)))
        rule.waitForIdle()
        assertSound(song)
        // "close" changes nothing; "apply to all" goes back to the default sound
        click("শব্দ বাছাই"); rule.onNodeWithText("বন্ধ করুন").performClick(); rule.waitForIdle()
        assertSound(song)
        click("শব্দ বাছাই"); rule.onNodeWithText("সব অ্যালার্মে প্রয়োগ করুন").performClick(); rule.waitForIdle()
        assertSound(null)
    }

    @Test fun studyStartSaveShiftsEveryAlarmAndTodaysTimetable() {
        tab("অ্যালার্ম")
        click("দিন শুরুর সময় বদলাও")
        // Before any change, the anchor dialog reports that nothing will move.
        shows("কোনো পরিবর্তন হবে না")
        rule.onNodeWithText("+").performClick(); rule.waitForIdle() // 06:00 → 07:00
        shows("ঘুম থেকে ওঠা + দিনের পরিকল্পনা: 06:00 AM → 07:00 AM")
        rule.onNodeWithText("সেভ করুন").performScrollTo().performClick(); rule.waitForIdle()
        assertEquals("07:00", store.studyStartAnchor)
        // Every alarm moves by the same +60 minutes as the anchor.
        assertEquals(listOf("07:00", "07:30", "12:30", "15:00", "17:30", "18:45", "21:45"), store.loadAlarms(emptyList()).map { it.time })
        assertArmedAsStored()
        // The saved-anchor message is shown in the list after saving.
        node("দিন শুরু 07:00 AM-এ সেভ হয়েছে")
        tab("আজকের দিন")
        // The Today timetable reads the same anchor, so its first slot now starts an hour later.
        node("০৭:০০ – ০৭:৩০")
    }

    @Test fun referenceAndBatteryCardsAndTheTestButtonOpenTheirScreens() {
        // One byte is enough for the card to count the reference image as set.
        File(app.filesDir, "basin-reference.jpg").writeBytes(byteArrayOf(1))
        tab("অ্যালার্ম")
        node("সেট করা আছে ✓")
        click("রেফারেন্স ছবি বদলাও")
        var started = shadowOf(app).nextStartedActivity
        assertEquals(WakeAlarmActivity::class.java.name, started.component?.className)
        // Changing the reference opens WakeAlarmActivity with set_reference=true, not the normal
        // wake flow.
        assertTrue(started.getBooleanExtra("set_reference", false))
        // The app starts with no battery-optimization exemption here, so the card offers to
        // request one.
        node("এখনো ছাড় দেওয়া হয়নি")
        click("ব্যাটারি অপটিমাইজেশন বন্ধ করুন")
        started = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.action)
        // The request names this app through a package: URI.
        assertEquals(Uri.parse("package:${app.packageName}"), started.data)
        click("পরীক্ষা শুরু")
        started = shadowOf(app).nextStartedActivity
        assertEquals(WakeAlarmActivity::class.java.name, started.component?.className)
        // The test button opens the same wake screen with test_mode=true.
        assertTrue(started.getBooleanExtra("test_mode", false))
    }

    @Test fun aRegularAlarmFiresThroughTheReceiverAndRings() {
        // The first alarm has notify on and the default sound. The second has notify off and its
        // own sound. This lets one test cover both firing paths.
        store.saveAlarms(listOf(AlarmItem("07:00", "ক্লাস", true, null, true), AlarmItem("08:00", "বই", true, "content://song/1", false)))
        AlarmScheduler.scheduleAll(app)
        // notify on: full-screen notification index+2000 that opens AlarmActivity
        fire(1000)
        // Notification id 2000 is index 0 plus 2000. Its full-screen intent carries the label to
        // AlarmActivity.
        val open = shadowOf(nm.getNotification(2000).fullScreenIntent).savedIntent
        assertEquals(AlarmActivity::class.java.name, open.component?.className)
        assertEquals("ক্লাস", open.getStringExtra("label"))
        val ring = shadowOf(app).nextStartedService
        assertEquals("regular", ring.getStringExtra("kind"))
        // Each fired alarm is armed again at its next time, so the held map still matches the
        // stored list.
        assertArmedAsStored() // scheduled again for its next time
        // notify off: AlarmActivity directly, no notification
        fire(1001)
        // With notify off, no notification 2001 is posted. AlarmActivity is started directly and
        // carries the sound URI.
        assertNull(nm.getNotification(2001))
        assertEquals("content://song/1", shadowOf(app).nextStartedActivity.getStringExtra("soundUri"))
        // The ringing service learns which alarm it plays through the index extra.
        assertEquals(1, shadowOf(app).nextStartedService.getIntExtra("index", -1))
        assertArmedAsStored()
        // the ringing service plays the default alarm tone in the foreground and stops after 60 s
        val tone = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
        // ShadowMediaPlayer can only prepare sources it has been told about. The default tone is
        // registered as 600 seconds long, so it is still playing when the 60-second limit hits.
        ShadowMediaPlayer.addMediaInfo(tone, ShadowMediaPlayer.MediaInfo(600_000, 0))
        // Starts the service with the same intent the receiver sent, so it plays with the intent's
        // kind and index.
        val service = Robolectric.buildService(AlarmRingingService::class.java, ring).create().startCommand(0, 1).get()
        // The foreground notification reuses id 2000, the notification of index 0.
        assertEquals(2000, shadowOf(service).lastForegroundNotificationId)
        assertTrue(AlarmRingingService.isRinging())
        // Idling past 60 seconds on the main looper runs the stop timer, which ends the ringing
        // and stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertFalse(AlarmRingingService.isRinging())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test fun alarmActivityShowsTheLabelStopsTheRingingAndItsButtonsWork() {
        AlarmScheduler.ensureChannels(app)
        app.getSystemService(NotificationManager::class.java)!!.notify(2003, androidx.core.app.NotificationCompat.Builder(app, "sust_or_die_alarms")
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm).build())
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), ShadowMediaPlayer.MediaInfo(600_000, 0))
        val players = ArrayList<ShadowMediaPlayer>()
        // Collects every MediaPlayer the activity creates, so the recreate step can count them.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        val intent = Intent(app, AlarmActivity::class.java).putExtra("label", "বিকেলের পড়া").putExtra("index", 3)
        val first = Robolectric.buildActivity(AlarmActivity::class.java, intent).setup()
        rule.onNodeWithText("বিকেলের পড়া").assertExists()
        // Opening AlarmActivity for index 3 removes notification 2003.
        assertNull(nm.getNotification(2003))
        // The screen also sends the ringing service its stop intent.
        assertEquals(AlarmRingingService.stopIntent(app).action, shadowOf(app).nextStartedService.action)
        first.recreate() // the phone is turned while it plays: one sound plays on
        // After a rotation, the first player has ended and exactly one new player is playing.
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.STARTED), players.map { it.state })
        rule.onNodeWithText("অ্যাপ খুলো").performClick(); rule.waitForIdle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The open-app button starts MainActivity and finishes the alarm screen.
        assertTrue(first.get().isFinishing)
        first.pause().stop().destroy()
        val second = Robolectric.buildActivity(AlarmActivity::class.java, intent).setup()
        rule.onNodeWithText("বন্ধ করো").performClick(); rule.waitForIdle()
        assertTrue(second.get().isFinishing)
        // The stop button finishes the screen without starting any other activity.
        assertNull(shadowOf(app).nextStartedActivity)
        second.pause().stop().destroy()
    }

    @Test fun wakeAlarmIsArmedAtStartAndFiringOpensTheWakeScreen() {
        // The launch arms the wake alarm on code 4001 for the next 05:45.
        assertEquals(nextAt("05:45"), held()[4001])
        val before = System.currentTimeMillis()
        fire(4001)
        // Firing records when the wake started, no earlier than the fire.
        assertTrue(store.wakeStartMillis >= before)
        val n = nm.getNotification(4002)
        // The wake notification 4002 is ongoing, so the user cannot swipe it away.
        assertTrue(n.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(WakeAlarmActivity::class.java.name, shadowOf(n.fullScreenIntent).savedIntent.component?.className)
        assertEquals("wake", shadowOf(app).nextStartedService.getStringExtra("kind"))
        // The wake screen is opened both through the full-screen intent and by a direct start.
        assertEquals(WakeAlarmActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test fun focusEndBroadcastEndsTheSessionAndNotifies() {
        val end = System.currentTimeMillis() + 25 * 60_000
        store.sessionActive = true; store.sessionEndMillis = end
        // The focus-end alarm uses code 3000 and triggers exactly at the session end.
        AlarmScheduler.scheduleFocusEnd(app, end)
        assertEquals(end, held()[3000])
        fire(3000)
        assertFalse(store.sessionActive)
        // Ending the session posts notification 3001, which opens MainActivity when tapped.
        assertEquals(MainActivity::class.java.name, shadowOf(nm.getNotification(3001).contentIntent).savedIntent.component?.className)
        // Scheduling again and then cancelling must leave no code 3000 behind.
        AlarmScheduler.scheduleFocusEnd(app, end)
        AlarmScheduler.cancelFocusEnd(app)
        assertNull(held()[3000])
    }
}
