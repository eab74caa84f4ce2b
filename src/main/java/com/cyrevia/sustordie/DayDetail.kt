/*
 * Shows the detail view of one plan day in Compose. It draws a header with the day's info and a
 * completion ring, a card of yesterday's unticked tasks, today's tickable tasks, controls on study
 * days to override the main chapter or English block, and a timetable shifted to a start time.
 * Tick marks, overrides and the start anchor live in Store: the screen reads them while composing
 * and writes them from click handlers. Overrides are also copied into remembered local state, and
 * effectiveDayWith merges that state into the day whose labels, tasks and timetable appear.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Tick marks, pct and the carry-over list are read from store while composing, and this function
 * keeps no tick state of its own. A caller that wants them refreshed after onTickChanged must pass
 * a changed tickVersion.
 */
@Composable
fun DayDetail(plan: PlanData, store: Store, day: PlanDay,
              tickVersion: Int, onTickChanged: () -> Unit) {
    // custom (edited) day
    var customMain by remember(day.dayNo) { mutableStateOf(store.getCustomMain(day.dayNo)) }
    // Every remembered value here is keyed by day.dayNo. Moving to another day re-reads both
    // overrides from store and closes every picker. Within the same day the store is not re-read,
    // so each override change writes to the store and to the local variable together.
    var customEnglish by remember(day.dayNo) { mutableStateOf(store.getCustomEnglish(day.dayNo)) }
    var showMainPicker by remember(day.dayNo) { mutableStateOf(false) }
    var showEnglishPicker by remember(day.dayNo) { mutableStateOf(false) }
    var showChangeOption by remember(day.dayNo) { mutableStateOf(false) }
    // Used only to filter the chapter list in the main picker. It is not derived from the day's
    // own subject, so every newly shown day opens the picker on this first chip.
    var mainSubject by remember(day.dayNo) { mutableStateOf("পদার্থবিজ্ঞান") }
    val haptic = LocalHapticFeedback.current
    // The header date, kind, English round and pct use the raw day. Labels, tasks and timetable
    // use d, so picking or reverting an override changes them as soon as the local variable
    // changes.
    val d = effectiveDayWith(day, customMain, customEnglish)

    // pct is computed from day, not from d, and only when this composes.
    val pct = store.percentFor(day)
    // গতকালের অসমাপ্ত কাজ (স্ট্যাকিং) — প্রথম দিনে কিছুই নেই
    val prev = if (day.dayNo > 1) plan.days.firstOrNull { it.dayNo == day.dayNo - 1 }
        ?.let { effectiveDay(it, store) }?.tasks?.filter { !store.isTicked(it.id) } ?: emptyList()
    else emptyList()

    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("দিন ${day.dayNo} · ${day.date}", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(d.mainLabel, fontSize = 15.sp)
                Text(d.title, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                if (d.englishBlock != null) Text(
                    "English: ${d.englishBlock} (রাউন্ড ${day.englishRound})",
                    fontSize = 14.sp,
                )
                // Any kind not listed here, including "study", falls to the generic study-day
                // label.
                Text(when (day.kind) {
                    "revision" -> "রিভিশন দিন"
                    "final-revision" -> "ফাইনাল রিভিশন"
                    "mock" -> "মক পরীক্ষার আগের দিন"
                    "exam" -> "পরীক্ষার দিন"
                    else -> "পড়ার দিন"
                }, color = SustText2, fontSize = 13.sp)
            }
            PercentRing(pct)
        }
        Spacer(Modifier.height(8.dp))
        // prev holds the previous day's tasks, with that day's own overrides applied through
        // effectiveDay, that are still unticked. It is empty on day 1, when plan.days has no entry
        // for dayNo - 1, or when all those tasks are ticked, and then the card and its spacer are
        // skipped.
        if (prev.isNotEmpty()) {
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = SustCardElev)) {
                Column(Modifier.padding(12.dp)) {
                    Text("গতকালের অসমাপ্ত কাজ — আজ প্রথমে এগুলো শেষ করো:", fontWeight = FontWeight.Bold)
                    prev.forEach { Text("• ${it.label}") }
                }
            }
            Spacer(Modifier.height(8.dp))
        }
        Text("আজকের কাজ (টিক দাও)", fontWeight = FontWeight.Bold, fontSize = 16.sp)
        // Tasks come from d, so an overridden chapter's tasks are the ones offered for ticking.
        d.tasks.forEach { t ->
            val ticked = store.isTicked(t.id)
            val shape = RoundedCornerShape(20.dp)
            Card(
                Modifier.fillMaxWidth().padding(vertical = 6.dp),
                shape = shape,
                colors = CardDefaults.cardColors(containerColor = SustCard),
                border = SustCardBorder,
            ) {
                // The whole row toggles by writing the negation of the ticked value captured at
                // composition. It then calls onTickChanged, which lets the caller recompose so
                // that isTicked is read again.
                Row(
                    Modifier.fillMaxWidth()
                        .clickable {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            store.setTicked(t.id, !ticked)
                            onTickChanged()
                        }
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // কাজের ধরন অনুযায়ী রঙিন ডট
                    Box(
                        Modifier.size(10.dp).background(taskDotColor(t.kind), CircleShape)
                    )
                    Spacer(Modifier.width(10.dp))
                    // Unlike the row, the checkbox writes the new value the framework passes in,
                    // not a negation. Both paths end in the same store write and callback.
                    Checkbox(
                        checked = ticked,
                        onCheckedChange = { c ->
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            store.setTicked(t.id, c)
                            onTickChanged()
                        },
                        colors = CheckboxDefaults.colors(SustGold, SustText2, SustNavy),
                    )
                    // A ticked task is muted and struck through instead of hidden, so it can be
                    // unticked.
                    Text(
                        t.label,
                        modifier = Modifier.weight(1f),
                        color = if (ticked) SustMuted else SustText,
                        fontSize = 15.sp,
                        textDecoration = if (ticked) TextDecoration.LineThrough else TextDecoration.None,
                        lineHeight = 22.sp,
                    )
                }
            }
        }
        // ==== নমনীয় পড়ার সময়সূচি — বিষয় পরিবর্তন (শুধু পড়ার দিনে) ====
        if (day.kind == "study") {
            // Only a day whose kind is exactly "study" gets these controls. Other kinds show their
            // tasks and timetable only.
            Spacer(Modifier.height(12.dp))
            // "বিষয় বদলাও" টগল — ডিফল্টে বন্ধ; কিছু বদলানো থাকলে চিহ্ন দেখায়
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This only shows or hides the options card. The two pickers are separate flags
                // drawn below it, so collapsing the card leaves an open picker as it is.
                TextButton(
                    onClick = { showChangeOption = !showChangeOption },
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                ) {
                    Text(
                        if (showChangeOption) "বিষয় বদলাও ▾" else "বিষয় বদলাও ▸",
                        fontSize = 13.sp,
                    )
                }
                // The marker appears while either override is set, even with the options
                // collapsed.
                if (customMain != null || customEnglish != null) {
                    Text("বদলানো আছে", color = SustText2, fontSize = 12.sp)
                }
            }
            if (showChangeOption) {
                Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = SustCard)) {
                    Column(Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
                // Opening one picker closes the other, so at most one list is shown at a time.
                TextButton(
                    onClick = { showMainPicker = !showMainPicker; showEnglishPicker = false },
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                ) { Text("অন্য অধ্যায় বাছাই করো") }
                if (customMain != null) {
                    // Reverting clears the stored override and the local copy. Clearing only the
                    // store would leave d showing the override until the day number changed.
                    TextButton(
                        onClick = {
                            store.clearCustomMain(day.dayNo)
                            customMain = null
                            showMainPicker = false
                            showChangeOption = false
                        },
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                    ) { Text("মূল অধ্যায়ে ফিরে যাও") }
                }
                // The same condition guards the English picker further down. If one is changed,
                // the other must match, or the button and its picker could disagree.
                if (day.englishBlock != null && englishBlocks(plan).contains(day.englishBlock)) {
                    TextButton(
                        onClick = { showEnglishPicker = !showEnglishPicker; showMainPicker = false },
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                    ) { Text("English ব্লক বদলাও") }
                    if (customEnglish != null) {
                        TextButton(
                            onClick = {
                                store.clearCustomEnglish(day.dayNo)
                                customEnglish = null
                                showEnglishPicker = false
                                showChangeOption = false
                            },
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                        ) { Text("English ব্লক মূলে ফিরে যাও") }
                    }
                }
                    }
                }
            }
            if (showMainPicker) {
                Card(Modifier.fillMaxWidth().padding(top = 8.dp),
                    colors = CardDefaults.cardColors(containerColor = SustCard)) {
                    Column(Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.Top) {
                            // A chapter is matched to a chip by exact string equality with
                            // subjectBn, so these names must equal the ones syllabusChapters uses.
                            listOf("পদার্থবিজ্ঞান", "রসায়ন", "উচ্চতর গণিত").forEach { s ->
                                FilterChip(
                                    selected = mainSubject == s,
                                    onClick = { mainSubject = s },
                                    label = { Text(s) },
                                    modifier = Modifier.padding(end = 6.dp),
                                )
                            }
                        }
                        // নির্বাচিত বিষয়ের অধ্যায়গুলো
                        Column(Modifier.height(320.dp).verticalScroll(rememberScrollState())) {
                            // The list is rebuilt and filtered on every composition, inside a
                            // fixed 320 dp scroll area.
                            syllabusChapters().filter { it.subjectBn == mainSubject }.forEach { ch ->
                                Text("${ch.mainLabelBn} — ${ch.titleBn}",
                                    modifier = Modifier.fillMaxWidth().clickable {
                                        // The store write makes the choice persist for this day
                                        // number. Setting customMain makes d use it at once, and
                                        // both flags close the picker and the options.
                                        store.setCustomMain(day.dayNo, ch)
                                        customMain = ch
                                        showMainPicker = false
                                        showChangeOption = false
                                    }.padding(vertical = 6.dp),
                                    fontSize = 15.sp)
                                Divider(color = SustDivider)
                            }
                        }
                        TextButton(onClick = { showMainPicker = false }) { Text("বন্ধ করো") }
                    }
                }
            }
            // The list shows only while the day still has an English block found in the plan's
            // list and the flag is set.
            if (day.englishBlock != null && englishBlocks(plan).contains(day.englishBlock) && showEnglishPicker) {
                Card(Modifier.fillMaxWidth().padding(top = 8.dp),
                    colors = CardDefaults.cardColors(containerColor = SustCard)) {
                    Column(Modifier.padding(12.dp)) {
                        Column(Modifier.height(320.dp).verticalScroll(rememberScrollState())) {
                            // The label numbers blocks from 1 with i + 1, but the value stored is
                            // the block string b, not its index.
                            englishBlocks(plan).forEachIndexed { i, b ->
                                Text("ব্লক ${i + 1} — $b",
                                    modifier = Modifier.fillMaxWidth().clickable {
                                        store.setCustomEnglish(day.dayNo, b)
                                        customEnglish = b
                                        showEnglishPicker = false
                                        showChangeOption = false
                                    }.padding(vertical = 6.dp),
                                    fontSize = 15.sp)
                                Divider(color = SustDivider)
                            }
                        }
                        TextButton(onClick = { showEnglishPicker = false }) { Text("বন্ধ করো") }
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // দিন-শুরুর সময় থাকলে সময়সূচি সকাল ৬টা থেকে ততটা সরানো হয় (মিনিটে)
        val sa = store.studyStartAnchor
        // The shift is the anchor's minutes past midnight minus 360, the minutes at 6:00. For
        // example "07:30" gives 7*60 + 30 - 360 = 90 and "05:00" gives -60. A missing or
        // non-numeric hour counts as 6 and a missing minute as 0, so "abc" gives 0, and a null
        // anchor gives 0.
        val anchorShift = sa?.split(":")?.let {
            (it.getOrNull(0)?.toIntOrNull() ?: 6) * 60 + (it.getOrNull(1)?.toIntOrNull() ?: 0) - 6 * 60
        } ?: 0
        // With an anchor set, the heading shows it through formatTime12. Otherwise it shows the
        // fixed default span.
        Text(
            if (sa != null) "আজকের সময়সূচি — দিন শুরু ${formatTime12(sa)} থেকে, সব ব্লক একই ব্যবধানে সরানো" else "আজকের সময়সূচি — সকাল ৬টা থেকে রাত ৯:৩০",
            fontSize = 16.sp, fontWeight = FontWeight.Bold,
        )
        // Rows are built from d, so an overridden chapter or block appears in the timetable. Every
        // row is moved by the same anchorShift minutes.
        timetableFor(d, anchorShift).forEach { row ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // টাইমলাইন-ডট
                Box(
                    Modifier
                        .size(10.dp)
                        .background(timelineDotColor(row), CircleShape)
                        .padding(top = 4.dp),
                )
                Spacer(Modifier.width(8.dp))
                // The fixed 108 dp time column keeps the row texts aligned under each other.
                Text(row.time, modifier = Modifier.width(108.dp),
                    fontSize = 13.sp, fontWeight = FontWeight.Bold, lineHeight = 20.sp)
                Column(Modifier.weight(1f)) {
                    // Prayer rows are set apart in gold. Dot and tag chip colours come from the
                    // row through the timeline helpers.
                    Text(
                        row.text,
                        color = if (row.isPrayer) SustGold else SustText,
                        fontSize = 14.sp,
                        lineHeight = 21.sp,
                    )
                    Spacer(Modifier.height(4.dp))
                    Box(
                        Modifier
                            .background(timelineChipBg(row), RoundedCornerShape(12.dp))
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                    ) {
                        Text(row.tag, color = timelineChipText(row), fontSize = 12.sp)
                    }
                }
            }
            // Each timetable row is followed by its own divider, including the last one.
            Divider(color = SustDivider)
        }
        // tickVersion পড়া হয়, যাতে টিক বদলালে স্ক্রিন রিকম্পোজ হয়
        if (tickVersion < 0) Text("")
    }
}
