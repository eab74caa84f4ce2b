/*
 * Callback that takes a Boolean and writes it into the editNotify state, replacing the previous
 * value.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class EditNotifyChange(private val editNotify: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        editNotify.value = it
    }
}
