/*
 * Draws one bold 17sp heading line for a lazy list item that shows the chemistry count passed in
 * at construction, next to the subject name.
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

/**
 * cCount cannot change after construction, so a new count needs a new instance; it is printed as
 * is with Kotlin's default digits, so 3 shows as 3/১০.
 */
internal class ChemistryCountItem(
    private val cCount: Int,
    ) {
    /**
     * Count line for রসায়ন; the "/১০" total is fixed text and does not follow cCount.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The 12dp top padding spaces this heading from the content above it in the list.
        Text(
            "রসায়ন — $cCount/১০",
            Modifier.padding(top = 12.dp),
            fontWeight = FontWeight.ExtraBold,
            fontSize = 17.sp,
        )
    }
}
