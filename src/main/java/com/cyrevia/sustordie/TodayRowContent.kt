/*
 * Draws one motivation entry as a row holding a gold accent stripe, the entry text and a Remove
 * button. The button's click handler is built from the store, the shared motivations state and
 * this row's index. The caller must therefore pass the index that the line actually holds in that
 * list.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ┌─ Motivation row ────────────────────────────────────────────────────────
internal class TodayRowContent(
    private val line: String,
    private val store: Store,
    private val motivations: MutableState<List<String>>,
    private val index: Int
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Twelve dp of padding surrounds the row, and children are centred vertically so the 40 dp
        // stripe, the text and the button line up.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // gold accent stripe
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height(40.dp)
                    .background(SustGold, RoundedCornerShape(2.dp))
            )
            Spacer(modifier = Modifier.width(10.dp))
            // Weight 1 gives the text all width left after the fixed stripe, spacer and button, so
            // long lines wrap instead of pushing the button out.
            Text(
                text = line,
                modifier = Modifier.weight(1f),
                fontSize = 14.sp,
                lineHeight = 22.sp
            )
            // The click handler is a new object built on each composition from the store, the list
            // state and this row's index.
            TextButton(
                onClick = RemoveMotivationAction(
                    store = store,
                    motivations = motivations,
                    index = index
                ),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                content = {
                    Text(
                        text = "Remove",
                        fontSize = 12.sp,
                        color = Color(0xFF999999)
                    )
                }
            )
        }
    }
}
