/*
 * Opens the system usage access settings list from any context, and unlike the overlay screen it
 * passes no package.
 */
package com.cyrevia.sustordie

import android.content.Context
import android.content.Intent
import android.provider.Settings

internal class UsageAccessSettingsAction(
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
