/*
 * Turns the shared editing flag off when invoked, ending edit mode.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class TodayCancelEditing(
    private val editing: MutableState<Boolean>
) {
    operator fun invoke() {
        editing.value = false
    }
}
