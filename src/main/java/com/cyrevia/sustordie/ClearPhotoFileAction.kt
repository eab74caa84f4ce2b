/*
 * Forgets the activity's current photo file by setting it to null.
 */
package com.cyrevia.sustordie

class ClearPhotoFileAction(private val activity: WakeAlarmActivity) {
    operator fun invoke() {
        activity.photoFile = null
    }
}
