/*
 * Stores each string it receives as the shared edit text, unchanged and untrimmed.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class TodayEditTextChange(
    private val editText: MutableState<String>
) {
    operator fun invoke(text: String) {
        editText.value = text
    }
}
