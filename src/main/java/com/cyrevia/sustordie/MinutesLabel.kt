/*
 * Shows a minute count as text followed by a fixed suffix.
 */
package com.cyrevia.sustordie

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun MinutesLabel(minutes: Int) {
    Text("$minutes \u09ae\u09bf.")
}
