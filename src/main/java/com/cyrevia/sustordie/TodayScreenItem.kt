/*
 * Renders one lazy-list item for the daily screen: two equal cards up top, one per motivation
 * line, then an editor for those lines. The caller owns all state holders; this composable only
 * reads and writes them, and each write triggers recomposition. The first card calls onOpenFocus,
 * and the second sets showSyllabus to true for the caller to react to. Each quote card can swap
 * its own line for a random one through randomQuote. Saving splits the edit text, hands the pieces
 * to Store and reloads the shown list from it.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.TodayScreenItem(
    context: Context,
    onOpenFocus: () -> Unit,
    showSyllabus: MutableState<Boolean>,
    motivations: MutableState<List<String>>,
    store: Store,
    editing: MutableState<Boolean>,
    editText: MutableState<String>,
) {

    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        // IntrinsicSize.Max on the row, with fillMaxHeight on both cards, makes each card as tall
        // as the taller one, so the two stay level whatever their text length.
        Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max)) {
            // weight(1f) on both cards splits the width evenly, and the 6dp end and start paddings
            // add up to a 12dp gap. The gradient is painted by the modifier with the card's own
            // corner shape. The container is transparent so that gradient shows through.
            Card(
                modifier = Modifier.weight(1f).fillMaxHeight().padding(end = 6.dp).background(SustCardGradient, RoundedCornerShape(22.dp)),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                border = SustCardBorder,
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("ফোকাস মোড", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("একাগ্রতা • প্রতিজ্ঞা", fontSize = 12.sp)
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = onOpenFocus) { Text("শুরু করুন") }
                }
            }

            Card(
                modifier = Modifier.weight(1f).fillMaxHeight().padding(start = 6.dp).background(SustCardGradient, RoundedCornerShape(22.dp)),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                border = SustCardBorder,
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("শিখন পথ", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("কি করবো • কি পড়বো", fontSize = 12.sp)
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = { showSyllabus.value = true }) { Text("সিলেবাস") }
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        Text("মোটিভেশন লাইন", fontSize = 16.sp, fontWeight = FontWeight.Bold)

        // The index does double duty: shown one-based as the label and used zero-based as the slot
        // to replace. For the third line the label reads #3 and the swap button writes next[2].
        for ((index, quote) in motivations.value.withIndex()) {
            Card(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = SustCard),
                border = SustCardBorder,
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth().background(Brush.linearGradient(listOf(Color(0xFF0B5D2B), Color(0xFFFFCF33)))).padding(16.dp),
                ) {
                    Column {
                        Text(text = "\"$quote\"", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color.White)
                        Text(text = " — বাণী #${index + 1}", fontSize = 11.sp, color = Color.White)

                        Row(horizontalArrangement = Arrangement.End, modifier = Modifier.fillMaxWidth()) {
                            // A fresh ArrayList is built and assigned rather than edited in place.
                            // Handing the state holder a new list object is what lets it register
                            // a change and redraw the cards.
                            IconButton(onClick = {
                                val next = ArrayList(motivations.value)
                                next[index] = randomQuote(store, motivations)
                                motivations.value = next
                            }) { Text("🔁", color = Color.White) }
                        }
                    }
                }
            }
        }

        if (editing.value) {
            OutlinedTextField(
                value = editText.value,
                onValueChange = { editText.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        text = "মোটিভেশন লাইন (|| দিয়ে অনেকগুলো)",
                    )
                },
            )
            Row {
                // Pieces are trimmed and blanks dropped before saving, so " a || ||b " becomes
                // ["a", "b"]. Text that is empty or all separators passes an empty list to the
                // store.
                Button(onClick = {
                    val parsed = editText.value.split("||").map { it.trim() }.filter { it.isNotEmpty() }
                    store.saveMotivations(parsed)
                    motivations.value = store.loadMotivations(parsed)
                    editing.value = false
                }) { Text("সেভ করুন") }
                // Cancel only closes the editor and leaves editText untouched, so reopening it
                // shows the unsaved draft again.
                TextButton(onClick = { editing.value = false }) { Text("বাতিল") }
            }
        } else {
            // Opening the editor does not refill editText; the field shows whatever the caller's
            // state already holds.
            Button(onClick = {
                editing.value = true
            }) { Text("লাইন এডিট করুন") }
        }

        Spacer(Modifier.height(24.dp))
        if (context.packageName.isEmpty()) {
            Text(text = "")
        }
    }
}

/** A random motivation line, one not shown now when there is one; nothing is saved. */
internal fun randomQuote(store: Store, motivations: MutableState<List<String>>): String {
    // The current list is passed to loadMotivations, and its result is the pool to draw from.
    val all = store.loadMotivations(motivations.value)
    val fresh = all.filter { it !in motivations.value }
    // Lines already on screen are skipped while any others remain, with the whole pool as
    // fallback. With pool [a, b, c] and [a, b] shown, only c can come back. With all three shown,
    // any of them can. An empty pool yields "".
    return (fresh.ifEmpty { all }).randomOrNull() ?: ""
}
