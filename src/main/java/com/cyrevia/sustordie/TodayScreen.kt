/*
 * Builds the Today tab, which is a scrolling list of a countdown header, the current plan day and
 * one more item. While a flag is set, it shows the syllabus screen instead. Mutable states are
 * remembered here and handed down, so the lower item can set the syllabus flag and edit motivation
 * lines, and a minute counter forces recomposition.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun TodayScreen(
    plan: PlanData,
    store: Store,
    day: PlanDay,
    tickVersion: Int,
    onTickChanged: () -> Unit,
    onOpenFocus: () -> Unit
) {
    val context = LocalContext.current
    val showSyllabus = remember { mutableStateOf(false) }
    // Returning early drops the states declared below from composition, so edit state is lost and
    // motivations are reloaded from store when onBack clears the flag.
    if (showSyllabus.value) {
        SyllabusScreen(plan = plan, store = store, onBack = { showSyllabus.value = false })
        return
    }

    // Motivation lines and their edit state.
    val motivations = remember { mutableStateOf(store.loadMotivations(plan.motivations)) }
    val editing = remember { mutableStateOf(false) }
    val editText = remember { mutableStateOf("") }

    // Ticks once a minute to trigger recomposition.
    var minuteTick by remember { mutableStateOf(0) }
    // Keyed on Unit, the loop starts once and is cancelled when this branch leaves composition.
    LaunchedEffect(Unit) {
        while (true) { delay(60_000); minuteTick++ }
    }
    if (minuteTick < 0) { Text("") }  // keep the state "read" so it both ticks and is used

    LazyColumn {
        item { TodayHeaderSection() }
        item { TodayDayItem(plan, store, day, tickVersion, onTickChanged) }
        item {
            TodayScreenItem(
                context = context,
                onOpenFocus = onOpenFocus,
                showSyllabus = showSyllabus,
                motivations = motivations,
                store = store,
                editing = editing,
                editText = editText
            )
        }
    }
}

/** App name and the exam countdown; it refreshes itself each minute, as nothing it reads changes. */
@Composable
fun TodayHeaderSection() {
    // The first value is computed at once, so the text appears before a minute passes.
    val countdown by produceState(sustCountdownText()) {
        while (true) { delay(60_000); value = sustCountdownText() }
    }
    Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text("SUST OR DIE", color = SustGold, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text(countdown, color = SustText2, fontSize = 14.sp)
    }
}
