/*
 * Shows one of two fixed label texts, chosen by whether a reference already exists.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable fun RowScope.ReferenceButtonLabel(hasRef: Boolean) {
    Text(if (hasRef) "রেফারেন্স ছবি বদলাও" else "বেসিনের রেফারেন্স সেট করো")
}
