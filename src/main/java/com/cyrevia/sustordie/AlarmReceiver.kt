/*
 * Turns alarm broadcasts into notifications, activity launches and ringing-service starts,
 * choosing the path by the intent's action. Notification channels are ensured first, so every
 * branch can post to them. The wake action records the fire time, posts an ongoing full-screen
 * notification and also tries to open the wake screen directly. The focus-end action ends the
 * session in Store and posts a dismissible notice. Any other action is a regular alarm: its extras
 * are forwarded to AlarmActivity, the ringing service starts, and all alarms are scheduled again.
 */
package com.cyrevia.sustordie

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Handles:
 * - com.cyrevia.sustordie.WAKE_ALARM  → mandatory "Get up!" full-screen alarm
 * - com.cyrevia.sustordie.FOCUS_END   → focus session end notification
 * - everything else                   → standard alarm notification/activity
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Runs before any notify call below, so the channel ids those calls use already exist.
        AlarmScheduler.ensureChannels(context)
        when (intent.action) {
            // ── Wake-up alarm (ঘুম থেকে ওঠার সময়) ─────────────────────────
            "com.cyrevia.sustordie.WAKE_ALARM" -> {
                // Record when the wake alarm fired
                Store(context).wakeStartMillis = System.currentTimeMillis()

                val wakeIntent = Intent(context, WakeAlarmActivity::class.java)
                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP }
                // Request code 4002 is also the notification id below. FLAG_UPDATE_CURRENT
                // replaces any earlier PendingIntent that has this code.
                val pi = PendingIntent.getActivity(
                    context, 4002, wakeIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // Ongoing and not auto-cancelled, so neither tapping nor swiping removes it; it
                // stays until id 4002 is cancelled.
                val notif = NotificationCompat.Builder(context, "sust_or_die_alarms")
                    .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                    .setContentTitle("SUST OR DIE — ঘুম থেকে ওঠার সময়!")
                    .setContentText("বেসিনে গিয়ে ছবি তুলে অ্যালার্ম বন্ধ করো। ১৫ মিনিট পর PIN দিয়ে বন্ধ করা যাবে।")
                    .setContentIntent(pi)
                    .setFullScreenIntent(pi, true)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .build()
                NotificationManagerCompat.from(context).notify(4002, notif)
                // Ring the wake alarm through the ringing service
                startRingingService(
                    context, "wake",
                    "ঘুম থেকে ওঠার সময়!",
                    "", 0, true
                )
                // Also try to launch the wake screen directly
                try {
                    val direct = Intent(context, WakeAlarmActivity::class.java)
                        .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP }
                    // If this direct start throws, the exception is swallowed and the full-screen
                    // notification remains the way into the wake screen.
                    context.startActivity(direct)
                } catch (_: Exception) {}
            }

            // ── Focus session end (ফোকাস সেশন শেষ) ──────────────────────
            "com.cyrevia.sustordie.FOCUS_END" -> {
                Store(context).endFocusSession()
                val openIntent = Intent(context, MainActivity::class.java)
                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP }
                val pi = PendingIntent.getActivity(
                    context, 3001, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // Posted on the focus channel with auto-cancel and no full-screen intent, so it is
                // a plain tap-to-open notice.
                val notif = NotificationCompat.Builder(context, "sust_or_die_focus")
                    .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                    .setContentTitle("Focus Mode শেষ")
                    .setContentText("টাইমার শেষ — এখন SUST OR DIE-তে ফিরে এসে পরের কাজটা টিক দাও।")
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .build()
                // Fixed id 3001, so a later focus-end notice replaces an earlier one that is still
                // shown.
                NotificationManagerCompat.from(context).notify(3001, notif)
            }

            // ── Standard alarm ────────────────────────────────────────────
            else -> {
                val label     = intent.getStringExtra("label") ?: "SUST OR DIE অ্যালার্ম"
                val soundUri  = intent.getStringExtra("soundUri") ?: ""
                // Defaults to true, so an intent without this extra takes the notification path.
                val notifyOnly = intent.getBooleanExtra("notify", true)

                val openIntent = Intent(context, AlarmActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("label", label)
                    putExtra("soundUri", soundUri)
                    // The index is forwarded so that AlarmActivity can cancel the notification
                    // posted under index + 2000.
                    putExtra("index", intent.getIntExtra("index", 0))
                }
                // When true, a full-screen notification is posted and tapping it opens
                // AlarmActivity. When false, AlarmActivity is started directly and no notification
                // is posted.
                if (notifyOnly) {
                    // Each regular alarm uses request code index + 3002, so its PendingIntent keeps
                    // its own label, sound and index while another alarm's notification is shown.
                    val pi = PendingIntent.getActivity(
                        context, intent.getIntExtra("index", 0) + 3002, openIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    val notif = NotificationCompat.Builder(context, "sust_or_die_alarms")
                        .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                        .setContentTitle("SUST OR DIE — $label")
                        .setContentText("সময় হয়েছে। অ্যাপ খুলে আজকের কাজ শুরু করো।")
                        .setContentIntent(pi)
                        .setFullScreenIntent(pi, true)
                        .setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .build()
                    // The id is index + 2000; for example, index 3 posts id 2003. Different
                    // indexes keep separate notifications, and AlarmActivity cancels the same id
                    // when it opens.
                    NotificationManagerCompat.from(context).notify(
                        intent.getIntExtra("index", 0) + 2000, notif
                    )
                } else {
                    // A failed direct start is ignored, so the ringing-service start and the
                    // rescheduling below still run.
                    try { context.startActivity(openIntent) } catch (_: Exception) {}
                }
                // Start the ringing service for this alarm
                startRingingService(
                    context, "regular", label, soundUri,
                    intent.getIntExtra("index", 0), notifyOnly
                )
                // Reschedule all alarms
                AlarmScheduler.scheduleAll(context)
            }
        }
    }
}
