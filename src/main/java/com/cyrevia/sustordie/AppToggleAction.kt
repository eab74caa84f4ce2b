/*
 * Toggles one app's package in the shared allowed set and saves the result through the store.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class AppToggleAction(
    private val app: FocusAppInfo,
    private val store: Store,
    private val allowedApps: MutableState<Set<String>?>
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        // A null set counts as empty, and adding a name that is already there leaves the set
        // unchanged.
        val current = allowedApps.value.orEmpty()
        val updated = if (enabled) current + app.packageName else current - app.packageName
        allowedApps.value = updated
        store.setFocusAllowed(updated)
    }
}
