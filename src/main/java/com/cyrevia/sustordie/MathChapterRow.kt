/*
 * Renders one lazy-list row for the math chapter at index i: a checkbox and the chapter label. The
 * checkbox reads its ticked state through syllabusScreenTicked and sends changes through a
 * MathSyllabusToggle. Both calls use the same store and the same key, so a tick on one row reads
 * back on that row.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MathChapterRow(
    private val items: List<CustomChapter>,
    private val store: Store,
    private val versionDelegate: MutableState<Int>,
    ) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // i must be a valid index into items, or this lookup throws.
        val chapter = items[i]
        // Built from the paper and chapter number, so paperBn 1 and chapterNo 3 give "math-1-3".
        val key = "math-${chapter.paperBn}-${chapter.chapterNo}"
        Row(
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(
                checked = syllabusScreenTicked(store, key),
                onCheckedChange = MathSyllabusToggle(key, store, versionDelegate),
                colors = CheckboxDefaults.colors(
                    checkedColor = SustGold,
                    uncheckedColor = SustText2,
                    checkmarkColor = SustNavy,
                ),
            )
            // The weight of 1f lets the label take the width left beside the checkbox.
            Text("${chapter.mainLabelBn} — ${chapter.titleBn}", Modifier.weight(1f), fontSize = 15.sp)
        }
    }
}
