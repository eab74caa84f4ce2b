/*
 * Callback that takes a String and stores it as the new editLabel state value.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class EditLabelChange(private val editLabel: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        editLabel.value = it
    }
}
