/*
 * Renders one schedule day as a rounded, bordered card. The invoke operator takes the day at the
 * given index from the list the class was built with. It then hands that day to UdvashDayContent,
 * which lays out the text inside the card.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class UdvashDayItem(private val items: List<UdvashDay>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Plain list indexing, so an index outside 0 until items.size throws instead of rendering
        // an empty card.
        val day = items[i]
        Card(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            shape = RoundedCornerShape(22.dp),
            colors = CardDefaults.cardColors(containerColor = SustCard),
            border = SustCardBorder,
        ) { UdvashDayContent(day) }
    }
}

/**
 * Date and weekday in bold (struck through and dimmed when the day is cancelled), then the
 * marathon, live and offline entries in the header's column order; empty lists add nothing.
 */
@Composable
fun ColumnScope.UdvashDayContent(day: UdvashDay) {
    // The inner column gives the 14 dp inset between the card border and the text, while the card
    // adds only the 6 dp vertical gap between neighbouring cards.
    Column(Modifier.padding(14.dp)) {
        Text(
            "${day.date} · ${day.day}",
            fontWeight = FontWeight.Bold,
            color = if (day.struck) SustText2 else SustText,
            textDecoration = if (day.struck) TextDecoration.LineThrough else TextDecoration.None,
        )
        (day.marathon + day.live + day.offline).forEach { line -> Text("• $line", fontSize = 14.sp) }
    }
}
