/*
 * Checks the rules behind the alarm jobs, mostly without any screen. Each test writes alarms
 * through Store and then does one of two things. It may call AlarmScheduler.scheduleAll and read
 * request codes and trigger times back from the shadow AlarmManager, or it may call the time
 * helpers directly. List alarms use request code 1000 plus their stored index. Robolectric gives
 * each test a fresh application, so the preferences start empty.
 */
package com.cyrevia.sustordie

import android.app.AlarmManager
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.time.ZoneId

/** The rules the alarm jobs rest on: next times, stale codes, the anchor shift, time forms, storage. */
@RunWith(RobolectricTestRunner::class)
class AlarmRulesTest {
    @get:Rule val rule = createComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    private val store = Store(app)

    /**
     * Only the first three items can be armed. "a" is on the current minute, so it moves to
     * tomorrow. "b" is two minutes ahead. "c" is one minute behind, so it also moves to tomorrow.
     * "25:00" does not parse and "off" is disabled. Because the map must match exactly, codes 1003
     * to 1006, which the first call armed, must have been cancelled.
     */
    @Test fun scheduleAllArmsEachEnabledAlarmAtItsNextTimeAndCancelsTheRest() {
        AlarmScheduler.scheduleAll(app) // the seven defaults: codes 1000..1006
        val now = LocalDateTime.now().withSecond(0).withNano(0) // this minute has begun: next is tomorrow
        fun hm(t: LocalDateTime) = "%02d:%02d".format(t.hour, t.minute)
        fun ms(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        store.saveAlarms(listOf(
            AlarmItem(hm(now), "a", true),
            AlarmItem(hm(now.plusMinutes(2)), "b", true),
            AlarmItem(hm(now.minusMinutes(1)), "c", true),
            AlarmItem("25:00", "unreadable", true),
            AlarmItem(hm(now.plusMinutes(2)), "off", false),
        ))
        AlarmScheduler.scheduleAll(app)
        val held = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .associate { shadowOf(it.operation).requestCode to it.triggerAtMs }
        // The filter to 1000..1999 leaves out any other codes the scheduler holds, such as the
        // wake alarm and the focus alarms.
        assertEquals(
            mapOf(1000 to ms(now.plusDays(1)), 1001 to ms(now.plusMinutes(2)), 1002 to ms(now.minusMinutes(1).plusDays(1))),
            held.filterKeys { it in 1000..1999 }
        )
    }

    @Test fun anchorDialogShiftsEveryAlarmFromTheEarliestWhenNoWakeAlarmAndWrapsMidnight() {
        // no "ঘুম থেকে ওঠা" alarm: the delta is measured from the earliest one (00:10 → 06:00 = +350)
        store.saveAlarms(listOf(AlarmItem("23:50", "রাত", true, "content://s", false), AlarmItem("00:10", "মাঝরাত", false)))
        val plan = loadPlan(app)
        rule.setContent { AlarmsScreen(plan, store) }
        rule.onNodeWithText("দিন শুরুর সময় বদলাও").performScrollTo().performClick()
        // The shift is +350 minutes, so 23:50 runs past midnight to 05:40. The preview shows both
        // ends in 12-hour form.
        rule.onNodeWithText("রাত: 11:50 PM → 05:40 AM").assertExists()
        rule.onNodeWithText("সেভ করুন").performScrollTo().performClick()
        // Only the times change. Order, labels, enabled flags, sound and notify values are all
        // kept.
        assertEquals(listOf(AlarmItem("05:40", "রাত", true, "content://s", false), AlarmItem("06:00", "মাঝরাত", false)),
            store.loadAlarms(emptyList()))
        assertEquals("06:00", store.studyStartAnchor)
        assertEquals("23:40", shiftTime("00:10", -30))
        // the Today timetable wraps the same way: 06:00–06:30 moved back 6.5 hours
        assertEquals("১১:৩০ – ১২:০০", timetableFor(plan.days.first(), -390).first().time)
    }

    @Test fun twelveAndTwentyFourHourFormsConvertBothWays() {
        assertEquals("12:30 AM", formatTime12("00:30"))
        assertEquals("12:00 PM", formatTime12("12:00"))
        assertEquals("01:05 PM", formatTime12("13:05"))
        // All 1440 minutes must come back unchanged from parseTime24 followed by toTime24.
        // parsePlanTime must give the same hour and minute pair.
        for (m in 0 until 1440) {
            val t = "%02d:%02d".format(m / 60, m % 60)
            val (h12, min, pm) = parseTime24(t)
            assertEquals(t, toTime24(h12, min, pm))
            assertEquals(m / 60 to m % 60, parsePlanTime(t))
        }
        // The input is passed as the assert message, so a failing case names itself. An hour of
        // 24, a minute of 60, no colon, letters and the empty string must all give null.
        for (bad in listOf("24:00", "12:60", "7", "ab:cd", "")) assertNull(bad, parsePlanTime(bad))
    }

    @Test fun alarmsJsonRoundTripsAndFallsBackToTheDefaults() {
        val defaults = shiftedAlarmDefaults()
        assertEquals(defaults, store.loadAlarms(defaults))
        val list = listOf(AlarmItem("05:00", "a", false, "content://x", false), AlarmItem("22:15", "b", true, null, true))
        store.saveAlarms(list)
        assertEquals(list, store.loadAlarms(defaults))
        // An empty saved list stays empty and is not replaced by the defaults.
        store.saveAlarms(emptyList())
        assertEquals(emptyList<AlarmItem>(), store.loadAlarms(defaults))
        // An item with only a time field makes the stored list unreadable, so loadAlarms returns
        // the whole defaults list. commit writes at once, so the next read sees the change.
        app.getSharedPreferences("sust_or_die", Context.MODE_PRIVATE).edit().putString("alarms_json", "[{\"time\":\"05:00\"}]").commit()
        assertEquals(defaults, store.loadAlarms(defaults))
    }
}
