package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

class ToggleCameraAction(
    private val activity: WakeAlarmActivity,
    private val frontCamera: MutableState<Boolean>
) {
    operator fun invoke() {
        // Flipped before rebinding so the bind uses the new camera; with no preview yet, only the
        // flag changes.
        frontCamera.value = frontCamera.value.not()
        // Rebind the preview with the newly selected camera.
        activity.previewView?.let { activity.bindCamera(it, frontCamera.value) }
    }
}
