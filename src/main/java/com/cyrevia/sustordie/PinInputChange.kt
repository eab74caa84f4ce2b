/*
 * Stores edits to the new PIN field and drops input over four characters, while digits are checked
 * later, when the PIN is set.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class PinInputChange(
    private val pinInput: MutableState<String>
) : (String) -> Unit {

    override fun invoke(input: String) {
        if (input.length <= 4) {
            pinInput.value = input
        }
    }
}
