/*
 * Adds one lazy-list row per indexed English block, each with a checkbox and a Bengali-prefixed
 * label. A store key built from the block's index is used to read the ticked state through
 * syllabusScreenTicked. The same key, the store and the shared version state are passed to
 * EnglishSyllabusToggle to build the change handler.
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

/**
 * Numbering comes from each IndexedValue's index, not its list position, so a filtered list keeps
 * its original block numbers; an empty list adds no rows.
 */
fun LazyListScope.EnglishItemRow(
    items: List<IndexedValue<String>>,
    store: Store,
    versionDelegate: MutableState<Int>,
) {
    items(items) { item ->
            val (i, text) = item
            // Blocks are numbered from 1 in both the store key and the label
            val key = "english-${i + 1}"
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(
                    checked = syllabusScreenTicked(store, key),
                    onCheckedChange = EnglishSyllabusToggle(key, store, versionDelegate),
                    colors = CheckboxDefaults.colors(
                        checkedColor   = SustGold,
                        uncheckedColor = SustText2,
                        checkmarkColor = SustNavy,
                    )
                )
                // For example, index 2 with text "Reading" is shown as "ব্লক 3 — Reading" and is
                // stored under "english-3".
                Text(
                    text     = "ব্লক ${i + 1} — $text",
                    fontSize = 15.sp,
                    modifier = Modifier.weight(1f)
                )
            }
    }
}
