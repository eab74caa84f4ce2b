/*
 * Turns the shared editing flag on when invoked, entering edit mode.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class TodayStartEditing(
    private val editing: MutableState<Boolean>
) {
    operator fun invoke() {
        editing.value = true
    }
}
