/*
 * Opens the system screen where the user grants this app permission to schedule exact alarms.
 */
package com.cyrevia.sustordie

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

internal class ExactAlarmPermissionAction(
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        // This settings screen exists only from Android 12 (API 31) on, so on older versions the
        // call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val intent = Intent(
                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:${context.packageName}")
            ).apply {
                // Needed because the context may not be an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
