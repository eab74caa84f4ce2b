package com.cyrevia.sustordie

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun UdvashScreen(udvash: UdvashData) {
    // Padding comes after background, so the background colour also fills the 12dp margin.
    LazyColumn(Modifier.fillMaxSize().background(brickBg).padding(12.dp)) {
        // The header is an ordinary list item, so it scrolls away with the content.
        item {
            Text("ক্লাস-পরীক্ষার রুটিন (২৬ অক্টোবর – ১৬ নভেম্বর ২০২৬)", fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
            Text("${udvash.marathonColumn} · ${udvash.liveColumn} · ${udvash.offlineColumn}", color = sustText2, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
        }
        // One card per routine entry, in list order; an empty routine leaves the header straight
        // above the syllabus heading.
        items(udvash.routine) { s -> routineCard(s) }

        item { dividerHeading("বিষয়ভিত্তিক সিলেবাস") }
        items(udvash.syllabus) { sy ->
            sustCard {
                Text(sy.subject, fontWeight = FontWeight.ExtraBold, color = sustText)
                sy.chapters.forEach { ch ->
                    Text("• ${ch.title} (${ch.count} ঘণ্টা)", color = sustText2, fontSize = 12.5.sp)
                    // Topics are indented under their chapter, and a chapter with no topics shows
                    // only its title line.
                    ch.topics.forEach { t -> Text("   ↳ $t", color = sustText2.copy(alpha = .85f), fontSize = 11.5.sp) }
                }
            }
        }
        // The notice section always comes last, after every syllabus card.
        item {
            dividerHeading("পরবর্তী সময়ে প্রকাশিত তথ্য / নোটিশ")
            PendingInfoCard(udvash)
        }
    }
}
