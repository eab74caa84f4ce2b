/*
 * Arms every alarm through AlarmManager as a broadcast to AlarmReceiver, which tells them apart by
 * action. Regular alarms use request code 1000 + their index in the list, the 05:45 wake alarm
 * 4001 and the focus-session end 3000. Without the exact-alarm grant the alarms are set inexact, so
 * they may ring a little late but are never dropped.
 */
package com.cyrevia.sustordie

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import java.util.Calendar

object AlarmScheduler {
    private const val ALARM_ACTION = "com.cyrevia.sustordie.ALARM"
    private const val WAKE_ACTION = "com.cyrevia.sustordie.WAKE_ALARM"
    private const val FOCUS_END_ACTION = "com.cyrevia.sustordie.FOCUS_END"
    private const val ALARM_BASE = 1000
    private const val WAKE_CODE = 4001
    private const val FOCUS_END_CODE = 3000
    private const val FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    /** Creates the alarm and focus channels; creating an existing channel again changes nothing. */
    fun ensureChannels(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // High importance, because alarm notifications are full-screen and heads-up.
        nm.createNotificationChannel(
            NotificationChannel("sust_or_die_alarms", "SUST OR DIE অ্যালার্ম", NotificationManager.IMPORTANCE_HIGH)
        )
        nm.createNotificationChannel(
            NotificationChannel("sust_or_die_focus", "Focus Mode", NotificationManager.IMPORTANCE_DEFAULT)
        )
    }

    /**
     * Arms each enabled alarm of the stored list (or the defaults the Alarms tab shows) at its next
     * occurrence, and cancels the codes of disabled or unreadable ones. A delete cancels only the
     * deleted position and shifts the rest down, so codes from the list's end onwards are cancelled
     * too. The 05:45 wake alarm is armed here as well.
     */
    fun scheduleAll(context: Context) {
        val alarms = Store(context).loadAlarms(shiftedAlarmDefaults())
        alarms.forEachIndexed { i, alarm ->
            val hm = parsePlanTime(alarm.time)
            if (!alarm.enabled || hm == null) {
                cancelAlarm(context, i)
            } else {
                val intent = Intent(context, AlarmReceiver::class.java).apply {
                    action = ALARM_ACTION
                    putExtra("label", alarm.label)
                    putExtra("soundUri", alarm.soundUri ?: "")
                    putExtra("notify", alarm.notify)
                    putExtra("index", i)
                }
                val pi = PendingIntent.getBroadcast(context, ALARM_BASE + i, intent, FLAGS)
                setAt(context, nextOccurrence(hm.first, hm.second), pi)
            }
        }
        // Stale codes past the end: stop at the first one that is not armed.
        var i = alarms.size
        while (PendingIntent.getBroadcast(
                context, ALARM_BASE + i,
                Intent(context, AlarmReceiver::class.java).setAction(ALARM_ACTION),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            ) != null
        ) {
            cancelAlarm(context, i)
            i++
        }
        scheduleWake(context)
    }

    /** Arms the next Store.wakeTime (05:45). */
    fun scheduleWake(context: Context) {
        val (h, m) = parsePlanTime(Store(context).wakeTime) ?: return
        val intent = Intent(context, AlarmReceiver::class.java).setAction(WAKE_ACTION)
        val pi = PendingIntent.getBroadcast(context, WAKE_CODE, intent, FLAGS)
        setAt(context, nextOccurrence(h, m), pi)
    }

    fun scheduleFocusEnd(context: Context, endMillis: Long) {
        setAt(context, endMillis, focusEndIntent(context))
    }

    fun cancelFocusEnd(context: Context) {
        val pi = focusEndIntent(context)
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pi)
        pi.cancel()
    }

    fun cancelAlarm(context: Context, index: Int) {
        val intent = Intent(context, AlarmReceiver::class.java).setAction(ALARM_ACTION)
        val pi = PendingIntent.getBroadcast(context, ALARM_BASE + index, intent, FLAGS)
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pi)
        pi.cancel()
    }

    fun canScheduleExact(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        return (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()
    }

    private fun focusEndIntent(context: Context): PendingIntent =
        PendingIntent.getBroadcast(
            context, FOCUS_END_CODE,
            Intent(context, AlarmReceiver::class.java).setAction(FOCUS_END_ACTION), FLAGS
        )

    /** The next moment, strictly after now, at which the clock shows hour:minute. */
    private fun nextOccurrence(hour: Int, minute: Int): Long {
        val now = System.currentTimeMillis()
        val cal = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        if (cal.timeInMillis <= now) cal.add(Calendar.DAY_OF_YEAR, 1)
        return cal.timeInMillis
    }

    private fun setAt(context: Context, triggerAt: Long, pi: PendingIntent) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        try {
            if (canScheduleExact(context)) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
            else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
        } catch (_: SecurityException) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
        }
    }
}
