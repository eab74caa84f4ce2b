/*
 * Renders the upper part of the alarms list item: two headings, four full-width cards and a
 * closing heading. AlarmsItemContent keeps no state of its own; it holds the caller's MutableState
 * objects and passes each card only the ones it needs, so the cards read and write state the
 * caller owns. GlobalSoundCard picks its label by checking whether globalSound is null. Its button
 * only sets showGlobalChooser to true, so any chooser must be opened by code that observes that
 * flag.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each field is a state holder from the caller, so every recomposition reads current values
 * straight from them.
 */
class AlarmsItemContent(
    private val context: Context,
    private val store: Store,
    private val anchorHour: MutableState<Int>,
    private val anchorMinute: MutableState<Int>,
    private val anchorIsPm: MutableState<Boolean>,
    private val showAnchorDialog: MutableState<Boolean>,
    private val anchorNote: MutableState<String>,
    private val globalSound: MutableState<String?>,
    private val showGlobalChooser: MutableState<Boolean>,
    private val soundPermissionNote: MutableState<String>
) {

/**
 * The headings, spacers and cards are emitted one after another with no wrapping Column of their
 * own.
 */
@Composable
operator fun invoke(itemScope: LazyItemScope) {
            Text("ঘুম থেকে ওঠার অ্যালার্ম (বেসিন প্রমাণসহ)", fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text("০৫:৪৫ AM — প্রতিদিন, লক করা", fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(12.dp))
            // All four cards use full width and the SustCardElev colour, with a 12 dp gap between
            // them.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = SustCardElev)
            ) { BasinReferenceContent(context = context) }

            Spacer(Modifier.height(12.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = SustCardElev)
            ) { BatteryOptimizationCardContent(context = context) }

            Spacer(Modifier.height(12.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = SustCardElev)
            ) { AnchorContent(store = store, anchorHour = anchorHour, anchorMinute = anchorMinute, anchorIsPm = anchorIsPm, showAnchorDialog = showAnchorDialog, anchorNote = anchorNote) }

            Spacer(Modifier.height(12.dp))
            // This card gets no context or store and only reads or sets state, so any sound
            // picking or permission work is left to code that watches these states.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = SustCardElev)
            ) { GlobalSoundCard(globalSound = globalSound, showGlobalChooser = showGlobalChooser, soundPermissionNote = soundPermissionNote) }

            Spacer(Modifier.height(12.dp))
            // The closing heading comes after the cards, with an 8 dp gap before whatever follows
            // in the list.
            Text("অ্যালার্ম — অ্যাপ বন্ধ থাকলেও বাজবে", fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
}
}

// Card for choosing one sound shared by all alarms
@Composable
fun GlobalSoundCard(
    globalSound: MutableState<String?>,
    showGlobalChooser: MutableState<Boolean>,
    soundPermissionNote: MutableState<String>
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text("সব অ্যালার্মের শব্দ", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(
            if (globalSound.value != null) "নিজের গান" else "ডিফল্ট শব্দ",
            color = SustText2,
            fontSize = 14.sp,
            maxLines = 1
        )
        Spacer(Modifier.height(6.dp))
        // remember caches the lambda across recompositions, so it keeps the showGlobalChooser
        // object captured on first composition and would not see a different state object passed
        // later.
        val onChoose = remember { { showGlobalChooser.value = true } }
        Button(onClick = onChoose) { Text("শব্দ বাছাই") }
        Text(
            "একবার বাছলে সব অ্যালার্মে একই শব্দ বাজবে। ০৫:৪৫ ওয়েক অ্যালার্ম এতে বদলাবে না।",
            color = SustText2,
            fontSize = 12.sp
        )
        // Blank notes are hidden, including whitespace-only ones. For example, a note of three
        // spaces shows nothing, while any other text appears in the error colour.
        if (!soundPermissionNote.value.isBlank()) {
            Text(soundPermissionNote.value, color = SustError, fontSize = 13.sp)
        }
        Text(
            "ফোনের গান রিস্টার্টের পর নাও চলতে পারে, তখন ডিফল্ট শব্দ বাজবে।",
            color = SustText2,
            fontSize = 12.sp
        )
    }
}
