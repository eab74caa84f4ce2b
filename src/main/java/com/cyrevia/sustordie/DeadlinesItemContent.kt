package com.cyrevia.sustordie

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class DeadlinesItemContent(
    private val items: List<DeadlineItem>,
    private val store: Store,
    private val version: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items, or this throws IndexOutOfBoundsException.
        val item = items[index]
        // Name and unit joined by "|", e.g. "Essay" and "CS101" give "Essay|CS101"; items with the
        // same name and unit share one applied state.
        val key = "${item.name}|${item.unit}"
        val applied = store.isApplied(key)

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            shape = RoundedCornerShape(22.dp),
            border = sustCardBorder
        ) {
            DeadlinesScreenCardContent(item, applied, store, key, version)
        }
    }
}
