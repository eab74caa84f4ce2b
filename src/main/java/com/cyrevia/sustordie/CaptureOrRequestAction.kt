/*
 * Takes a photo through the activity when CAMERA permission is held; otherwise it only launches
 * the permission request, so that tap captures nothing.
 */
package com.cyrevia.sustordie

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class CaptureOrRequestAction(private val activity: WakeAlarmActivity) {
    operator fun invoke() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            activity.cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            activity.takePhoto()
        }
    }
}
