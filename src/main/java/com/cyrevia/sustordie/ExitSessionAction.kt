/*
 * Ends the session directly when no PIN is set, and with a PIN opens the exit prompt, whose check
 * then ends the session.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ExitSessionAction(
    private val store: Store,
    private val showPinExit: MutableState<Boolean>,
    private val context: Context,
    private val message: MutableState<String>,
    private val refresh: MutableState<Int>
) : () -> Unit {

    override fun invoke() {
        if (store.hasPin()) {
            showPinExit.value = true
        } else {
            endSession(store, context, message, refresh)
        }
    }
}
