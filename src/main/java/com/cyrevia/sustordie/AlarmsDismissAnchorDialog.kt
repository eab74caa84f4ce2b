/*
 * Callback with no arguments that sets the showAnchorDialog state to false when invoked.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class AlarmsDismissAnchorDialog(private val showAnchorDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAnchorDialog.value = false
    }
}
