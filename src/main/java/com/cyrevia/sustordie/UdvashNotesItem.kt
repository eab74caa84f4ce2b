/*
 * Emits the notes as bold lines, then a fixed heading and each duration group with its heading and
 * bulleted lines, then the syllabus title, all separated by 12 dp spacers. Every value comes from
 * the UdvashData given at construction and is read in list order.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class UdvashNotesItem(private val udvash: UdvashData) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(12.dp))
            // Each note gets 3 dp above and below; an empty list adds nothing between the spacers.
            udvash.notes.forEach { note ->
                Text(note, modifier = Modifier.padding(vertical = 3.dp), fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(12.dp))
            // This fixed heading is shown even when durations is empty.
            Text("\u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be\u09b0 \u09b8\u09ae\u09af\u09bc", fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
            udvash.durations.forEach { d ->
                Text(d.heading, modifier = Modifier.padding(top = 8.dp), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                d.lines.forEach { line -> Text("• $line", fontSize = 14.sp) }
            }
            Spacer(Modifier.height(12.dp))
            Text(udvash.syllabusTitle, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
        }

}
