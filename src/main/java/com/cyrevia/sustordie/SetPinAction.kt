/*
 * Validates the new PIN and its confirmation, then saves it, hides the setup form and clears both
 * fields.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class SetPinAction(
    private val store: Store,
    private val pinInput: MutableState<String>,
    private val pinConfirm: MutableState<String>,
    private val showPinSetup: MutableState<Boolean>,
    private val message: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // Valid means exactly four digits with a matching confirmation, so "1234"/"1234" passes,
        // while "12a4", "123" or "1234"/"1243" fail.
        val valid = pinInput.value.length == 4 &&
            pinInput.value.all { it.isDigit() } &&
            pinInput.value == pinConfirm.value

        // On failure nothing is saved and both typed fields stay for correction.
        if (!valid) {
            message.value = "PIN \u09ea\u099f\u09bf \u09b8\u0982\u0996\u09cd\u09af\u09be \u09b9\u09a4\u09c7 \u09b9\u09ac\u09c7, \u09a6\u09c1\u09ac\u09be\u09b0 \u098f\u0995\u0987 \u09b9\u09a4\u09c7 \u09b9\u09ac\u09c7\u0964"
            return
        }

        // Saved before the fields are cleared, because clearing them first would lose the value.
        store.setPin(pinInput.value)
        showPinSetup.value = false
        pinInput.value = ""
        pinConfirm.value = ""
        message.value = "PIN \u09a0\u09bf\u0995 \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u098f\u09ac\u09be\u09b0 \u09b8\u09c7\u09b6\u09a8 \u09b6\u09c1\u09b0\u09c1 \u0995\u09b0\u09cb\u0964"
    }
}
