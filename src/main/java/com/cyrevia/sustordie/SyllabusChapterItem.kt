/*
 * Draws one lazy-list row for a custom chapter, reading its tick state from the store by a task id
 * built from the chapter's paper and number. Tapping the box hands that id, the store and the
 * shared version state to ChemistrySyllabusToggle.
 */
package com.cyrevia.sustordie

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

// List row for one custom Chemistry chapter: a tick box and the chapter's label and title.
internal class SyllabusChapterItem(
    private val items: List<CustomChapter>,
    private val store: Store,
    private val version: MutableState<Int>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val chapter = items[index]
        // For example, paperBn "1" and chapterNo 3 give "chemistry-1-3", so chapters with the same
        // pair share one tick.
        val taskId = "chemistry-${chapter.paperBn}-${chapter.chapterNo}"
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                syllabusScreenTicked(store, taskId),
                ChemistrySyllabusToggle(taskId, store, version),
                colors = CheckboxDefaults.colors(checkedColor = SustGold, uncheckedColor = SustText2, checkmarkColor = SustNavy)
            )
            // A weight of 1f gives the text all the width the checkbox leaves free.
            Text("${chapter.mainLabelBn} — ${chapter.titleBn}", fontSize = 15.sp, modifier = Modifier.weight(1f))
        }
    }
}
