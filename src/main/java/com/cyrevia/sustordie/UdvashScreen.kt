/*
 * Renders the Udvash exam screen as one scrolling list: a title and the three column labels from
 * UdvashData, one entry per routine day, one card per syllabus heading, then a final notices card.
 * sustCard and dividerHeading give every section the same card style and heading. PendingInfoCard
 * has to run inside a lazy item, because it passes that item's scope on to the notes and medical
 * renderers.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun UdvashScreen(udvash: UdvashData) {
    // Padding comes after background, so the BrickBg colour fills the whole screen and only the
    // content is inset by 12dp.
    LazyColumn(Modifier.fillMaxSize().background(BrickBg).padding(12.dp)) {
        item {
            Text("ক্লাস-পরীক্ষার রুটিন (২৬ অক্টোবর – ১৬ নভেম্বর ২০২৬)", fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
            Text("${udvash.marathonColumn} · ${udvash.liveColumn} · ${udvash.offlineColumn}", color = SustText2, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
        }
        // Items are created from the routine's index count, and the function that UdvashDayItem
        // returns is called with this item scope and the index.
        items(udvash.routine.size) { i -> UdvashDayItem(udvash.routine)(this, i) }

        item { dividerHeading("বিষয়ভিত্তিক সিলেবাস") }
        items(udvash.syllabus) { sy ->
            sustCard {
                Text(sy.heading, fontWeight = FontWeight.ExtraBold, color = SustText)
                sy.rows.forEach { ch ->
                    Text("• ${ch.code}" + (ch.part?.let { " ($it)" } ?: ""), color = SustText2, fontSize = 12.5.sp)
                    ch.lines.forEach { t -> Text("   ↳ $t", color = SustText2.copy(alpha = .85f), fontSize = 11.5.sp) }
                }
            }
        }
        item {
            dividerHeading("পরবর্তী সময়ে প্রকাশিত তথ্য / নোটিশ")
            PendingInfoCard(udvash)
        }
    }
}

@Composable
fun dividerHeading(text: String) {
    Spacer(Modifier.height(12.dp))
    Text(text, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
    Divider(color = SustDivider)
}

/** The routine cards' look (SustCard, hairline border, 22dp corners) around a padded column. */
@Composable
fun sustCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = SustCard),
        border = SustCardBorder,
    ) { Column(Modifier.padding(14.dp), content = content) }
}

/** Notes, exam durations, syllabus title and the medical-English weeks, in one card. */
@Composable
fun LazyItemScope.PendingInfoCard(udvash: UdvashData) {
    sustCard {
        // Inside the sustCard lambda, this is the ColumnScope, so the labelled this passes on the
        // enclosing LazyItemScope instead.
        UdvashNotesItem(udvash)(this@PendingInfoCard)
        UdvashMedicalItem(udvash)(this@PendingInfoCard)
    }
}
