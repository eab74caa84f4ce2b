/*
 * Wraps the wake-alarm screen content in the app's SustOrDieTheme.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.Composable

@Composable
internal fun AlarmContent(store: Store, activity: WakeAlarmActivity) {
    SustOrDieTheme { WakeAlarmContent(store, activity) }
}
