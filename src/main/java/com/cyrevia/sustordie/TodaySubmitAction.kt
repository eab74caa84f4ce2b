/*
 * Appends the trimmed edit text to the motivations list, saves the list, then clears and closes
 * the editor.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class TodaySubmitAction(
    private val store: Store,
    private val editText: MutableState<String>,
    private val motivations: MutableState<List<String>>,
    private val editing: MutableState<Boolean>
) {
    operator fun invoke() {
        // Blank or whitespace-only text leaves all state untouched, so the editor stays open.
        if (editText.value.isNotBlank()) {
            motivations.value = motivations.value + editText.value.trim()
            store.saveMotivations(motivations.value)
            editText.value = ""
            editing.value = false
        }
    }
}
