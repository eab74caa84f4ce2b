/*
 * Empties the shared allowed set, leaving it empty rather than null, and saves that empty set
 * through the store.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class ClearAllowedAppsAction(
    private val store: Store,
    private val allowedApps: MutableState<Set<String>?>
) : () -> Unit {

    override fun invoke() {
        allowedApps.value = emptySet()
        store.setFocusAllowed(emptySet())
    }
}
