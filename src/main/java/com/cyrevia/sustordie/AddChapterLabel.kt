/*
 * Fixed Bengali label meaning "add chapter", shown at 13 sp.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver lets it fill row-based content slots directly.
 */
internal val AddChapterLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "অধ্যায় যুক্ত করুন",
        fontSize = 13.sp
    )
}
