/*
 * Checks the typed exit PIN against the store and ends the session on a match, otherwise shows an
 * error message.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ExitPinCheckAction(
    private val store: Store,
    private val pinExitInput: MutableState<String>,
    private val showPinExit: MutableState<Boolean>,
    private val context: Context,
    private val message: MutableState<String>,
    private val refresh: MutableState<Int>
) : () -> Unit {

    override fun invoke() {
        if (store.checkPin(pinExitInput.value)) {
            showPinExit.value = false
            // Clears the typed PIN so the next prompt starts blank.
            pinExitInput.value = ""
            endSession(store, context, message, refresh)
        } else {
            // A wrong PIN keeps the prompt open and leaves the typed input in place.
            message.value = "\u09ad\u09c1\u09b2 PIN\u0964 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09cb\u0964"
        }
    }
}
