/*
 * Renders the card that shows when the study day currently starts and lets the user change it. The
 * saved start comes from store.studyStartAnchor: when it is set it is shown through formatTime12,
 * and when it is null a fixed 06:00 AM default label is shown. The button copies the saved start
 * into the caller-owned hour, minute and PM states and then sets showAnchorDialog. Because the
 * caller owns every MutableState parameter, the values written here persist after this composable
 * leaves the composition.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Extends ColumnScope, so it can only be called from inside a Column or another ColumnScope.
 */
@Composable
fun ColumnScope.AnchorContent(
    store: Store,
    anchorHour: MutableState<Int>,
    anchorMinute: MutableState<Int>,
    anchorIsPm: MutableState<Boolean>,
    showAnchorDialog: MutableState<Boolean>,
    anchorNote: MutableState<String>
) {
    Column(Modifier.padding(12.dp)) {
        Text("আজকে কয়টা বাজে পড়তে বসেছো?", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // A null anchor means no start time has been saved, and the default label then matches the
        // Triple(6, 0, false) fallback used by the button.
        val anchor = store.studyStartAnchor
        Text(
            text = if (anchor != null) "বর্তমান দিন শুরু: ${formatTime12(anchor)}"
                else "বর্তমান দিন শুরু: ০৬:০০ AM (ডিফল্ট)",
            color = SustText2, fontSize = 14.sp
        )
        Text(
            text = "সময় সেভ করলে নিচের সব অ্যালার্ম একই ব্যবধানে সরে যাবে — ক্লাস ৪ ঘণ্টা, প্র্যাকটিস বই ২ ঘণ্টা, English ২ ঘণ্টা, কোশ্চেন ব্যাংক ৩ ঘণ্টা — সব আগের মতোই থাকবে, শুধু শুরুটা বদলাবে। ০৫:৪৫ অ্যালার্ম ফিক্সড, ওটা সরবে না।",
            color = SustText2, fontSize = 12.sp
        )
        Spacer(Modifier.height(6.dp))
        // All three time fields are written before the dialog flag is set, in the same click
        // handler, so the next recomposition sees the preloaded time and the open flag together.
        Button(onClick = {
            // Preload the dialog with the saved anchor, or 06:00 AM when none is set
            val (h, m, pm) = store.studyStartAnchor?.let { parseTime24(it) } ?: Triple(6, 0, false)
            anchorHour.value = h; anchorMinute.value = m; anchorIsPm.value = pm
            showAnchorDialog.value = true
        }) { AnchorButtonLabel() }
        // Empty or whitespace-only notes are hidden, so clearing anchorNote removes the line.
        if (anchorNote.value.isNotBlank()) Text(anchorNote.value, color = SustGoldLight, fontSize = 13.sp)
    }
}

/**
 * Declared on RowScope because a Material3 Button's content lambda runs in RowScope.
 */
@Composable
fun RowScope.AnchorButtonLabel() {
    Text("দিন শুরুর সময় বদলাও")
}
