/*
 * Submits a PIN as a plain () -> Unit callback. A matching PIN makes the activity stop everything;
 * any mismatch shows an error through the shared message state.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class PinSubmitAction(
    private val store: Store,
    private val activity: WakeAlarmActivity,
    private val pinInput: MutableState<String>,
    private val message: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (store.checkPin(pinInput.value)) {
            activity.stopAll()
        } else {
            message.value = "ভুল PIN।"
        }
    }
}
