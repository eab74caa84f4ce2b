package com.cyrevia.sustordie

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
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
    // Declared before the early return so it persists while the syllabus replaces this screen.
    var showSyllabus by remember { mutableStateOf(false) }
    // Everything remembered below is dropped while the syllabus is shown, so closing it reloads
    // motivations from the store and clears any edit in progress.
    if (showSyllabus) {
        SyllabusScreen(plan = plan, store = store, onClose = { showSyllabus = false })
        return
    }

    // Motivation lines and their edit state.
    var motivations by remember { mutableStateOf(store.loadMotivations(plan.motivations)) }
    var editing by remember { mutableStateOf(false) }
    var editText by remember { mutableStateOf("") }

    // Ticks once a minute to trigger recomposition.
    var minuteTick by remember { mutableStateOf(0) }
    // Keyed on Unit, so one loop runs while this screen is shown; leaving cancels it inside delay.
    LaunchedEffect(Unit) {
        while (true) { delay(60_000); minuteTick++ }
    }
    if (minuteTick < 0) { Text("") }  // keep the state "read" so it both ticks and is used

    LazyColumn {
        item { TodayHeaderSection() }
        item { TodayDayList(plan, store, day, tickVersion, onTickChanged) }
        item {
            TodayMotivations(
                context = context,
                onOpenFocus = onOpenFocus,
                onOpenSyllabus = { showSyllabus = true },
                motivations = motivations,
                store = store,
                editing = editing,
                onEditingChange = { editing = it },
                editText = editText
            )
        }
    }
}
