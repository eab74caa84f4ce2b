/*
 * Callback with no arguments that sets the showGlobalChooser state to true on every call.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class ShowGlobalChooserTrue(private val showGlobalChooser: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showGlobalChooser.value = true
    }
}
