/*
 * Stores edits to the confirmation field, and input over four characters is dropped whole, so the
 * previous value stays.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class PinConfirmChange(
    private val pinConfirm: MutableState<String>
) : (String) -> Unit {

    override fun invoke(input: String) {
        if (input.length <= 4) {
            pinConfirm.value = input
        }
    }
}
