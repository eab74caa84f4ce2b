/*
 * Hides the exit PIN prompt by clearing its shared visibility flag.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class CloseExitPinAction(
    private val showPinExit: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showPinExit.value = false
    }
}
