/*
 * Fixed Bengali label meaning "go back to the previous chapter", drawn at the same 13 sp as the
 * add-chapter label.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val BackToPreviousChapterLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "আগের অধ্যায়ে ফিরে যাও",
        fontSize = 13.sp
    )
}
