/*
 * Marks every listed launchable app as allowed, replacing the shared allowed set and saving it
 * through the store.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class CacheAllowedAppsAction(
    private val store: Store,
    private val launchableApps: MutableState<List<FocusAppInfo>>,
    private val allowedApps: MutableState<Set<String>?>
) : () -> Unit {

    override fun invoke() {
        // Duplicate package names collapse into one entry.
        val packages = launchableApps.value
            .map(FocusAppInfo::packageName)
            .toSet()
        allowedApps.value = packages
        store.setFocusAllowed(packages)
    }
}
