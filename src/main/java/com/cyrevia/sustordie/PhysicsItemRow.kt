/*
 * Adds one lazy-list row per physics chapter, each with a checkbox and a label joining the
 * chapter's main label and title. A store key built from the paper and chapter number is used to
 * read the ticked state via syllabusScreenTicked. The same key, the store and the shared version
 * state are passed to PhysicsSyllabusToggle to build the change handler.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

fun LazyListScope.PhysicsItemRow(
    items: List<CustomChapter>,
    store: Store,
    versionDelegate: MutableState<Int>,
) {
    items(items) { chapter ->
            val key     = "physics-${chapter.paperBn}-${chapter.chapterNo}"
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(
                    checked = syllabusScreenTicked(store, key),
                    onCheckedChange = PhysicsSyllabusToggle(key, store, versionDelegate),
                    colors = CheckboxDefaults.colors(
                        checkedColor   = SustGold,
                        uncheckedColor = SustText2,
                        checkmarkColor = SustNavy,
                    )
                )
                // weight(1f) gives the label all the row width left after the checkbox.
                Text(
                    text     = "${chapter.mainLabelBn} — ${chapter.titleBn}",
                    fontSize = 15.sp,
                    modifier = Modifier.weight(1f)
                )
            }
    }
}
