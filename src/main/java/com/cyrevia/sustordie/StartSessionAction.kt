/*
 * Wraps startSession as a no-argument callback, binding the store, context and shared UI states it
 * needs when invoked.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.runtime.MutableState

internal class StartSessionAction(
    private val store: Store,
    private val context: Context,
    private val showPinSetup: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val allowedApps: MutableState<Set<String>?>,
    private val selectedMinutes: MutableState<Int>,
    private val refresh: MutableState<Int>
) : () -> Unit {

    override fun invoke() {
        // All checks and effects belong to startSession, not to this wrapper.
        startSession(store, context, showPinSetup, message, allowedApps, selectedMinutes, refresh)
    }
}
