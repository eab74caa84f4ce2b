/*
 * Moves every alarm by delta through shiftTime and saves the result with persistAlarms before
 * recording newAnchor24 as the store's study start anchor. It then writes a confirmation note with
 * the new anchor in 12-hour form and closes the anchor dialog.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.Unit

internal class ApplyAnchorShift(
    private val store: Store,
    private val newAnchor24: String,
    private val alarms: MutableState<List<AlarmItem>>,
    private val delta: Int,
    private val context: Context,
    private val anchorNote: MutableState<String>,
    private val showAnchorDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val shifted = alarms.value.map({ it.copy(time = shiftTime(it.time, delta)) })
        persistAlarms(store, context, alarms, shifted)
        store.studyStartAnchor = newAnchor24
        anchorNote.value = "দিন শুরু " + formatTime12(newAnchor24) + "-এ সেভ হয়েছে — সব অ্যালার্ম একই ব্যবধানে সরে গেছে।"
        showAnchorDialog.value = false
    }
}
