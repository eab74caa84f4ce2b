/*
 * Opens the system notification settings page for this app from any context.
 */
package com.cyrevia.sustordie

import android.content.Context
import android.content.Intent
import android.provider.Settings

internal class NotificationSettingsAction(
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            // The settings screen reads this extra to know which app to show.
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
