/*
 * Bengali label meaning "grant battery optimization exemption"; no size is set, so the default
 * text size applies.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val BatteryExemptionLabel: @Composable RowScope.() -> Unit = {
    Text(text = "ব্যাটারি অপটিমাইজেশন ছাড় দাও")
}
