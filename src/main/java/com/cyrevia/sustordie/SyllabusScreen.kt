/*
 * Shows a scrollable checklist of syllabus chapters for three subjects, plus numbered English
 * items taken from the plan, with per-subject and overall tick counts. Tick state lives in Store
 * under string keys. Each key is a subject prefix, the paper and the chapter number, or "english-"
 * and a position. SyllabusScreen reads every key while composing and writes through toggle, which
 * also bumps a local counter so the screen redraws with fresh counts. CheckRow draws one row and
 * passes the new checked value back, while the two internal helpers repeat the read and write
 * against a counter the caller holds.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Syllabus tracker. Ticks only show progress; they don't change the day's %.
 */
@Composable
fun SyllabusScreen(plan: PlanData, store: Store, onBack: () -> Unit) {
    // Starts at 0 and is only incremented, so the version < 0 guard below never draws anything; it
    // exists only to read the value.
    var version by remember { mutableStateOf(0) }
    // reading version here makes the screen recompose after each toggle
    if (version < 0) Text("")
    fun ticked(key: String): Boolean = store.isSyllabusTicked(key)
    // The store write comes before the bump, so the recomposition it triggers already sees the new
    // tick.
    fun toggle(key: String, t: Boolean) { store.setSyllabusTicked(key, t); version++ }

    // Subjects are matched by exact string equality, so a chapter whose subjectBn differs appears
    // in none of these lists.
    val physics = syllabusChapters().filter { it.subjectBn == "পদার্থবিজ্ঞান" }
    val chem = syllabusChapters().filter { it.subjectBn == "রসায়ন" }
    val math = syllabusChapters().filter { it.subjectBn == "উচ্চতর গণিত" }

    // English items = the plan's English blocks, numbered.
    val english = englishBlocks(plan)

    // The key built here must match the key built in the matching items block below, or the header
    // counts and the checkboxes would disagree.
    fun countChapters(list: List<CustomChapter>, prefix: String) =
        list.count { ticked("$prefix-${it.paperBn}-${it.chapterNo}") }
    val pCount = countChapters(physics, "physics")
    val cCount = countChapters(chem, "chemistry")
    val mCount = countChapters(math, "math")
    // English keys are 1-based: index 0 is checked as "english-1", the same numbering the rows
    // use.
    val eCount = english.countIndexed { i, _ -> ticked("english-${i + 1}") }
    // The sum is shown against a fixed total in the header, not against the sizes of the lists.
    val total = pCount + cCount + mCount + eCount

    LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onBack) { Text("← Back") }
                Text("সিলেবাস ট্র্যাকিং", fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            }
            Text("মোট: $total/৭১", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("সিলেবাসের টিক শুধু অগ্রগতি দেখাবে, দিনের % বদলাবে না।",
                color = SustText2, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
        }

        // physics
        item { Text("পদার্থবিজ্ঞান — $pCount/২১", fontSize = 17.sp, fontWeight = FontWeight.ExtraBold) }
        items(physics) { ch ->
            val key = "physics-${ch.paperBn}-${ch.chapterNo}"
            CheckRow("${ch.paperBn} · ${ch.titleBn}",
                "অধ্যায় ${ch.chapterNo}", ticked(key)) { toggle(key, it) }
        }

        // chemistry
        item { Text("রসায়ন — $cCount/১০", fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(top = 8.dp)) }
        items(chem) { ch ->
            val key = "chemistry-${ch.paperBn}-${ch.chapterNo}"
            // substringBefore returns the whole paperBn when the marker text is absent, so the
            // subtitle then shows the full paper name, trimmed.
            CheckRow(ch.titleBn, "${ch.paperBn.substringBefore("অধ্যায়").trim()} · অধ্যায় ${ch.chapterNo}", ticked(key)) { toggle(key, it) }
        }

        // math
        item { Text("উচ্চতর গণিত — $mCount/২০", fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(top = 8.dp)) }
        items(math) { ch ->
            val key = "math-${ch.paperBn}-${ch.chapterNo}"
            CheckRow(ch.titleBn, "${ch.paperBn} · অধ্যায় ${ch.chapterNo}", ticked(key)) { toggle(key, it) }
        }

        // english
        item { Text("ইংরেজি — $eCount/২০", fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(top = 8.dp)) }
        // withIndex supplies each block's position, so the row key lines up with the eCount
        // numbering even when two blocks share the same text.
        items(english.withIndex().toList()) { e ->
            val key = "english-${e.index + 1}"
            CheckRow(e.value, "#${e.index + 1}", ticked(key)) { toggle(key, it) }
        }

        item { Spacer(Modifier.height(24.dp)) }
    }
}

/** One syllabus row: a tick box, then the title over a smaller subtitle. */
@Composable
fun CheckRow(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, onCheckedChange, colors = CheckboxDefaults.colors(SustGold, SustText2, SustNavy))
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 15.sp)
            Text(subtitle, color = SustText2, fontSize = 12.sp)
        }
    }
}

/**
 * Reads the same key space the screen uses.
 */
internal fun syllabusScreenTicked(store: Store, key: String) = store.isSyllabusTicked(key)

/**
 * Same write-then-bump order as toggle, but with a counter the caller holds.
 */
internal fun syllabusScreenToggle(store: Store, version: MutableState<Int>, key: String, t: Boolean) {
    store.setSyllabusTicked(key, t)
    version.value++
}

/** Counts the elements for which [predicate] (given index and element) is true. */
fun <T> List<T>.countIndexed(predicate: (Int, T) -> Boolean): Int {
    // An empty list returns 0; for [a, b, c] and predicate i != 1, the count ends at 2.
    var count = 0
    forEachIndexed { i, x -> if (predicate(i, x)) count++ }
    return count
}
