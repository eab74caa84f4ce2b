/*
 * Draws one deadline as a card with its details and a button that flips its applied flag in Store.
 * The class takes a list index, builds a name|unit key, reads the flag once, and passes the item,
 * flag, key and shared version state to the card body. A click there writes the negated flag, then
 * increments version.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class DeadlinesItemContent(
    private val items: List<DeadlineItem>,
    private val store: Store,
    private val version: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        // Items with the same name and unit, such as "Physics" and "A", share the key Physics|A
        // and so share one flag.
        val key = "${item.name}|${item.unit}"
        val applied = store.isApplied(key)

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            shape = RoundedCornerShape(22.dp),
            border = SustCardBorder
        ) {
            DeadlinesScreenCardContent(item, applied, store, key, version)
        }
    }
}

/** One deadline: name and unit, date and days left, status and note, and the done toggle. */
@Composable
fun ColumnScope.DeadlinesScreenCardContent(
    item: DeadlineItem,
    applied: Boolean,
    store: Store,
    key: String,
    version: MutableState<Int>
) {
    Column(Modifier.padding(14.dp)) {
        Text("${item.name} · ${item.unit}", fontWeight = FontWeight.Bold, fontSize = 15.sp)
        // A null result leaves the date line without a days-left suffix.
        val left = daysLeftTo(item.examDate)
        Text(
            toBnDigits(item.examDate ?: "—") + (left?.let { " · ${toBnDigits(it.toString())} দিন বাকি" } ?: ""),
            color = SustWarning,
            fontSize = 12.sp
        )
        Text(item.status, color = SustText2, fontSize = 12.sp)
        Text(item.note, color = SustText2, fontSize = 12.sp)
        // Negates the flag captured at this composition. Storing it before bumping version means
        // anything redrawn on that bump reads the new value.
        OutlinedButton(onClick = { store.setApplied(key, !applied); version.value++ }) {
            Text(if (applied) "আবেদন হয়নি" else "আবেদন করেছি")
        }
    }
}
