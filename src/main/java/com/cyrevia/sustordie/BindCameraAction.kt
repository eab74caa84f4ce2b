/*
 * Binds the activity's camera preview when CAMERA permission is held, and otherwise asks for that
 * permission through the activity's permission launcher.
 */
package com.cyrevia.sustordie

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class BindCameraAction(private val activity: WakeAlarmActivity) {
    operator fun invoke() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            activity.cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            // Does nothing when no preview view has been created yet.
            activity.previewView?.let { activity.bindCamera(it) }
        }
    }
}
