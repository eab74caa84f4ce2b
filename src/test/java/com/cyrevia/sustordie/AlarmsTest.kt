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
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application
    private val store get() = Store(app)
    private val am get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val nm get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before fun clearStarts() { shadowOf(app).clearNextStartedActivities() }

    private fun shows(text: String) =
        assertTrue(text, rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty())
    private fun tab(label: String) { rule.onAllNodesWithText(label).onFirst().performClick(); rule.waitForIdle() }
    /** Scrolls the Alarms list to the node with this text and returns it. */
    private fun node(text: String): SemanticsNodeInteraction {
        rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))
        return rule.onAllNodesWithText(text, substring = true).onFirst()
    }
    private fun click(text: String) { node(text).performClick(); rule.waitForIdle() }
    private fun rowButton(button: String, label: String) {
        node(label); rule.onNode(hasText(button) and hasAnySibling(hasText(label))).performClick(); rule.waitForIdle()
    }

    /** The next moment the clock shows hh:mm, strictly after now. */
    private fun nextAt(hhmm: String): Long {
        val now = ZonedDateTime.now()
        val at = now.with(LocalTime.parse(hhmm))
        return (if (at.isAfter(now)) at else at.plusDays(1)).toInstant().toEpochMilli()
    }
    /** request code → trigger time of each alarm AlarmManager holds. */
    private fun held() = am.scheduledAlarms.associate { shadowOf(it.operation).requestCode to it.triggerAtMs }
    private fun assertArmedAsStored() {
        val stored = store.loadAlarms(shiftedAlarmDefaults())
        val expected = stored.withIndex().filter { it.value.enabled }.associate { 1000 + it.index to nextAt(it.value.time) }
        assertEquals(expected, held().filterKeys { it in 1000..1999 })
    }
    private fun fire(code: Int) {
        am.fireAlarm(am.scheduledAlarms.first { shadowOf(it.operation).requestCode == code })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun alarmsTabListsTheStoredAlarmsOrTheDefaults() {
        tab("অ্যালার্ম")
        for (a in shiftedAlarmDefaults()) { node(a.label); shows(formatTime12(a.time)) }
        tab("আজকের দিন")
        store.saveAlarms(listOf(AlarmItem("21:05", "রাতের পড়া", true, "content://song/1", false)))
        tab("অ্যালার্ম")
        node("রাতের পড়া"); shows("09:05 PM"); shows("নিজের গান"); shows("নোটিফিকেশন: বন্ধ")
    }

    @Test fun toggleEditAddAndDeleteAreSavedShownAndArmed() {
        tab("অ্যালার্ম")
        assertArmedAsStored()
        // toggle off the 06:30 alarm
        node("ক্লাস শুরু (৪ ঘণ্টা)")
        rule.onNode(isToggleable() and hasAnySibling(hasText("ক্লাস শুরু (৪ ঘণ্টা)"))).performClick(); rule.waitForIdle()
        assertFalse(store.loadAlarms(emptyList())[1].enabled)
        assertArmedAsStored()
        // edit it: +5 minutes, new label; it stays disabled
        rowButton("এডিট", "ক্লাস শুরু (৪ ঘণ্টা)")
        shows("বদলাচ্ছো: 06:30 AM — ক্লাস শুরু (৪ ঘণ্টা)")
        rule.onNodeWithText("+5").performClick()
        rule.onNodeWithText("লেবেল (ঐচ্ছিক)").performTextReplacement("ক্লাস")
        rule.onNodeWithText("সংরক্ষণ করো").performScrollTo().performClick(); rule.waitForIdle()
        assertEquals(AlarmItem("06:35", "ক্লাস", false, null, true), store.loadAlarms(emptyList())[1])
        node("ক্লাস"); shows("06:35 AM")
        assertArmedAsStored()
        // add 11:00 PM
        click("নতুন অ্যালার্ম")
        rule.onAllNodesWithText("−").onFirst().performClick() // hour 12 → 11
        rule.onNodeWithText("PM").performClick()
        rule.onNodeWithText("লেবেল (ঐচ্ছিক)").performTextReplacement("ঘুম")
        rule.onNodeWithText("সংরক্ষণ করো").performScrollTo().performClick(); rule.waitForIdle()
        assertEquals(AlarmItem("23:00", "ঘুম", true, null, true), store.loadAlarms(emptyList()).last())
        node("11:00 PM")
        assertArmedAsStored()
        // delete the first alarm: codes shift down and the last code is cancelled
        rowButton("ডিলিট", "ঘুম থেকে ওঠা + দিনের পরিকল্পনা")
        assertEquals(7, store.loadAlarms(emptyList()).size)
        assertTrue(rule.onAllNodesWithText("ঘুম থেকে ওঠা + দিনের পরিকল্পনা").fetchSemanticsNodes().isEmpty())
        assertArmedAsStored()
    }
}
