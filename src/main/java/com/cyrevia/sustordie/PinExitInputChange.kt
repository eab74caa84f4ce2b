/*
 * Stores edits to the exit PIN field, and input over four characters is dropped whole, so the
 * previous value stays.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class PinExitInputChange(
    private val pinExitInput: MutableState<String>
) : (String) -> Unit {

    override fun invoke(input: String) {
        if (input.length <= 4) {
            pinExitInput.value = input
        }
    }
}
