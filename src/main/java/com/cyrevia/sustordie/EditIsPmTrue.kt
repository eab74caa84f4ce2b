/*
 * Callback with no arguments that sets the editIsPm state to true.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class EditIsPmTrue(private val editIsPm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        editIsPm.value = true
    }
}
