/*
 * Draws a study plan as a list of day cards and a list of deadlines, and provides text and time
 * helpers for them. PlanScreen reads days from PlanData and tick state from Store, and only one
 * card's task list can be open at a time. A checkbox writes its tick to Store and then calls
 * onTickChanged, and the caller is expected to raise tickVersion so the cards read Store again.
 * DeadlinesScreen toggles a per-deadline flag in Store and redraws through a local counter. The
 * helpers convert digits to Bengali digits, build a countdown to a fixed target time, and convert
 * between "HH:mm" strings and 12-hour parts.
 */
package com.cyrevia.sustordie

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

// ───────────────────────── Daily Plan ─────────────────────────

@Composable
fun PlanScreen(
    plan: PlanData,
    store: Store,
    tickVersion: Int,
    onTickChanged: () -> Unit,
    onOpenDay: (PlanDay) -> Unit
) {
    // Day number of the card whose task list is open, or null when all are closed
    var expanded by remember { mutableStateOf<Int?>(null) }
    // The first item is a fixed header card, and one card per plan day follows it.
    LazyColumn(modifier = Modifier.padding(12.dp)) {
        item {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                colors = CardDefaults.cardColors(containerColor = SustCardElev)
            ) {
                Text(
                    "SUST JV ভর্তির DPP (JU-এর ভেতর প্রস্তুতি).",
                    modifier = Modifier.padding(12.dp),
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                    color = Color.White
                )
            }
        }
        // The day cards are not given keys, so Compose tracks them by position in plan.days.
        items(plan.days) { d ->
            // Reading tickVersion here redraws the card after a tick in its open task list.
            val done = tickVersion >= 0 && store.percentFor(d) == 100
            // Cards are matched by dayNo, so two days with the same dayNo would open and close
            // together.
            val isOpen = expanded == d.dayNo
            // Tapping the card body hands the day to onOpenDay, while the outlined button below
            // only opens or closes the task list inside the card.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                onClick = { onOpenDay(d) },
                colors = CardDefaults.cardColors(
                    containerColor = SustCard
                )
            ) {
                Column(modifier = Modifier.padding(10.dp)) {
                    Row(verticalAlignment = Alignment.Top) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                "দিন ${d.dayNo} • ${d.date}",
                                color = SustGold,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                d.title,
                                color = SustText,
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 15.sp,
                                lineHeight = 20.sp
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                        Column(horizontalAlignment = Alignment.End) {
                            Text(
                                "${d.tasks.size} টি কাজ",
                                color = SustText2,
                                fontSize = 10.sp
                            )
                            Spacer(Modifier.height(4.dp))
                            // The badge reads done only when store.percentFor returns exactly 100,
                            // and any lower value shows the pending label.
                            Text(
                                if (done) "✓ সম্পন্ন" else "▢ অসম্পন্ন",
                                color = if (done) SustSuccess else SustWarning,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    // Setting expanded to this day replaces any other open day, which closes that
                    // card; tapping the open card's button sets expanded back to null.
                    OutlinedButton(
                        onClick = { expanded = if (isOpen) null else d.dayNo },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        // The count is joined only to the else branch, so a closed card shows the
                        // ticked and total counts (for example "(2/5 …)") and an open card shows
                        // only the close label.
                        Text(
                            if (isOpen) "বন্ধ করুন" else "পড়া ও দেখার নির্দেশনা" +
                                    "  (${d.tasks.count { t -> store.isTicked(t.id) }}/${d.tasks.size} টিক)",
                            fontSize = 12.sp
                        )
                    }
                    if (isOpen) {
                        Spacer(Modifier.height(4.dp))
                        // The focus line is left out when focus is empty or only whitespace.
                        if (d.focus.isNotBlank()) {
                            Text(
                                "মূল ফোকাস: ${d.focus}",
                                color = SustSuccess,
                                fontSize = 12.sp,
                                fontStyle = FontStyle.Italic,
                                modifier = Modifier.padding(vertical = 4.dp)
                            )
                        }
                        d.tasks.forEach { t ->
                            val tdone = store.isTicked(t.id)
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(vertical = 2.dp)
                            ) {
                                // The tick goes to Store first and onTickChanged runs after it, so
                                // the caller's redraw reads the new value.
                                Checkbox(
                                    checked = tdone,
                                    onCheckedChange = {
                                        store.setTicked(t.id, it)
                                        onTickChanged()
                                    }
                                )
                                Column {
                                    Text(
                                        t.label,
                                        color = if (tdone) SustText2 else SustText,
                                        fontSize = 13.sp,
                                        lineHeight = 18.sp
                                    )
                                    if (t.subtasks.isNotBlank()) {
                                        Text(
                                            t.subtasks,
                                            color = SustText2,
                                            fontSize = 12.sp,
                                            lineHeight = 16.sp
                                        )
                                    }
                                    // path may be null, and a null or blank path draws no line;
                                    // the smart cast after the check lets t.path be passed as a
                                    // String.
                                    if (!t.path.isNullOrBlank()) {
                                        Text(
                                            t.path,
                                            color = SustGold,
                                            fontSize = 11.sp,
                                            modifier = Modifier.padding(top = 2.dp)
                                        )
                                    }
                                }
                            }
                        }
                        if (d.watch.isNotBlank()) {
                            Text(
                                "দেখুন: ${d.watch}",
                                color = SustWarning,
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 4.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun DeadlinesScreen(plan: PlanData, store: Store) {
    // ver only holds redraw state and starts at 0 on each new composition of this screen; the
    // applied flags live in Store.
    var ver by remember { mutableStateOf(0) }
    LazyColumn(modifier = Modifier.padding(12.dp)) {
        item {
            Text(
                "ডেডলাইন (না ভুললে ALARM দেবে)",
                color = SustGold,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 6.dp)
            )
        }
        // The deadline items are not given keys either, so each item's state follows its position
        // in the list.
        items(plan.deadlines) { dl ->
            val key = "${dl.name}|${dl.unit}"
            // ver only grows from 0, so the check is always true, but reading ver here makes this
            // item recompose and call store.isApplied again after ver++.
            val done = ver >= 0 && store.isApplied(key)
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (done) SustCard else SustCardElev
                )
            ) {
                Column(modifier = Modifier.padding(10.dp)) {
                    // A missing examDate shows a dash, and toBnDigits converts only the ASCII
                    // digits of a present date.
                    Text(
                        toBnDigits(dl.examDate ?: "—"),
                        color = SustWarning,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        dl.name,
                        color = if (done) SustText2 else SustText,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 14.sp
                    )
                    Text(dl.note, color = SustText2, fontSize = 12.sp)
                    // A finished item gets a filled button and an open item gets an outlined one,
                    // because secondary is the inverse of done.
                    AppButton(
                        text = if (done) "আনউম্ব্যানরেকেড" else "সব কাজ শেষ",
                        secondary = !done,
                        onClick = {
                            store.setApplied(
                                key, !done
                                                  )
                            ver++
                        },
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
            }
        }
        item {
            Text(
                "নোটিফিকেশন সেটিংস → অ্যাপ আইকনে ট্যাপ অথবা উপরের 'ALARM' বাটন 🔔",
                color = SustText2,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}

// ───────────────────────── helpers ─────────────────────────

@Composable
fun AppButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, secondary: Boolean = false) {
    // secondary picks an outlined button and the default picks a filled one; both show the same
    // text and call the same onClick.
    if (secondary) OutlinedButton(onClick = onClick, modifier = modifier) { Text(text) }
    else Button(onClick = onClick, modifier = modifier) { Text(text) }
}

/**
 * Tries the content provider's display name first and then the ringtone title, and falls back to a
 * fixed label when both are blank or when any step throws, such as on an unparsable or unreadable
 * URI.
 */
fun soundDisplayName(context: Context, uriStr: String): String {
    return try {
        val uri = Uri.parse(uriStr)
        var name: String? = null
        // query can return null, and then the block is skipped; use closes the cursor even if
        // reading it throws.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // getColumnIndex returns -1 when the column is missing, so the check avoids
                // getString with a bad index.
                if (nameIndex >= 0) name = cursor.getString(nameIndex)
            }
        }
        // Fallback to RingtoneManager title
        if (name.isNullOrBlank()) {
            // getRingtone may return null, and the safe call then leaves name null so that the
            // fixed label is used.
            val ringtone = RingtoneManager.getRingtone(context, uri)
            name = ringtone?.getTitle(context)
        }
        if (!name.isNullOrBlank()) name!! else "বাছা শব্দ"
    } catch (e: Exception) {
        "বাছা শব্দ"
    }
}

fun toBnDigits(s: String): String {
    // Maps each ASCII digit to its Bengali digit.
    val map = mapOf('0' to '০','1' to '১','2' to '২','3' to '৩','4' to '৪','5' to '৫','6' to '৬','7' to '৭','8' to '৮','9' to '৯')
    // Any character not in the map is kept as is, so a date such as "yyyy-MM-dd" keeps its dashes
    // and only its digits change.
    return s.map { map[it] ?: it }.joinToString("")
}

fun daysLeftTo(dateStr: String?): Int? {
    // A null or blank input gives null and is not parsed.
    if (dateStr.isNullOrBlank()) return null
    return try {
        // LocalDate.parse expects ISO "yyyy-MM-dd", and any other format throws and gives null.
        val d = LocalDate.parse(dateStr)
        // Counts whole days from today in the device's default zone: a date two days ahead gives
        // 2, today gives 0, and past dates give negative numbers.
        ChronoUnit.DAYS.between(LocalDate.now(), d).toInt()
    } catch (e: Exception) {
        null
    }
}

fun sustCountdownText(now: LocalDateTime = LocalDateTime.now()): String {
    // The target is a fixed local date-time at midnight, compared against the device's local
    // clock.
    val target = LocalDateTime.of(2027, 1, 17, 0, 0)
    val diff = Duration.between(now, target)
    // Only a negative difference ends the countdown, so at the exact target time it still shows
    // zero days, hours and minutes.
    if (diff.isNegative) return "পরীক্ষা শেষ"

    // Days are the whole total, while hours and minutes are remainders. For example, 50 hours 7
    // minutes gives 2 days, 50 % 24 = 2 hours and 7 minutes.
    val totalDays = diff.toDays()
    val hours = diff.toHours() % 24
    val minutes = diff.toMinutes() % 60

    return "${toBnDigits(totalDays.toString())} দিন • ${toBnDigits(hours.toString())} ঘণ্টা • ${toBnDigits(minutes.toString())} মিনিট বাকি"
}

/**
 * Turns "HH:mm" into 12-hour text, for example "00:05" becomes "12:05 AM" and "13:30" becomes
 * "01:30 PM". If either part is missing or not a number, the input is returned unchanged.
 */
fun formatTime12(time24: String): String {
    val parts = time24.split(":")
    val h = parts.getOrNull(0)?.toIntOrNull() ?: return time24
    val m = parts.getOrNull(1)?.toIntOrNull() ?: return time24
    // Any hour from 12 upward is PM, and hours are not range-checked.
    val amPm = if (h < 12) "AM" else "PM"
    val h12 = h % 12
    return "%02d:%02d %s".format(if (h12 == 0) 12 else h12, m, amPm)
}

/**
 * Unlike formatTime12, a missing or non-numeric part becomes 0 here rather than failing. For
 * example, "" gives (12, 0, false) and "12:00" gives (12, 0, true).
 */
fun parseTime24(time24: String): Triple<Int, Int, Boolean> {
    val parts = time24.split(":")
    val h = parts.getOrNull(0)?.toIntOrNull() ?: 0
    val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
    val isPM = h >= 12
    val h12 = h % 12
    return Triple(if (h12 == 0) 12 else h12, m, isPM)
}

fun toTime24(hour12: Int, minute: Int, isPm: Boolean): String {
    // This reverses parseTime24. Taking hour12 % 12 first maps 12 to 0, so (12, 0, false) gives
    // "00:00", (12, 0, true) gives "12:00" and (7, 5, true) gives "19:05".
    val h = hour12 % 12 + if (isPm) 12 else 0
    return "%02d:%02d".format(h, minute)
}

/** "HH:mm" as (hour, minute), or null unless both parse and lie in 0..23 and 0..59. */
fun parsePlanTime(time: String): Pair<Int, Int>? {
    // The input is trimmed before splitting, so " 7:30 " gives (7, 30), while "7:30:00" has three
    // parts and gives null.
    val parts = time.trim().split(":")
    if (parts.size != 2) return null
    val h = parts[0].toIntOrNull() ?: return null
    val m = parts[1].toIntOrNull() ?: return null
    // The range check also rejects negative numbers that toIntOrNull accepts, so "-1:00" and
    // "24:00" both give null.
    return if (h in 0..23 && m in 0..59) h to m else null
}
