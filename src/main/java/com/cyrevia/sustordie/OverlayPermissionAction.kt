/*
 * Opens the system screen where the user lets this app draw over other apps.
 */
package com.cyrevia.sustordie

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

internal class OverlayPermissionAction(
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:${context.packageName}")
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
