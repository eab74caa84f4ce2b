/*
 * Creates the camera PreviewView and binds the camera to it at once when CAMERA permission is
 * already granted.
 */
package com.cyrevia.sustordie

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

class CameraPreviewFactory(private val activity: WakeAlarmActivity) {
    operator fun invoke(ctx: Context): PreviewView {
        val pv = PreviewView(ctx)
        // Stored even without permission, so BindCameraAction can bind this same view later.
        activity.previewView = pv
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        ) {
            activity.bindCamera(pv)
        }
        return pv
    }
}
