/*
 * Renders a bold heading item for a lazy list that shows mCount against the fixed total written in
 * its label.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MathCountItem(
    private val mCount: Int,
    ) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A top padding of 12dp keeps this heading apart from the item above it.
        Text(
            "উচ্চতর গণিত — $mCount/২০",
            Modifier.padding(top = 12.dp),
            fontWeight = FontWeight.ExtraBold,
            fontSize = 17.sp,
        )
    }
}
