/*
 * Draws one plan day as a card in a lazy list. The day is looked up by index, and a display
 * version of it is built by effectiveDay from the store. Every card shares one expanded
 * MutableState that holds a single day number or null. Clicking a card passes the day and that
 * state to PlanDayExpandToggle, and a card shows its tick boxes only while the stored number
 * equals its own dayNo. Tick changes go through PlanTaskTickChanged with the store and
 * onTickChanged, and the open button passes the day to onOpenDay through PlanDayOpen.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.PlanScreenItem(
    index: Int,
    items: List<PlanDay>,
    store: Store,
    expanded: MutableState<Int?>,
    onTickChanged: () -> Unit,
    onOpenDay: (PlanDay) -> Unit,
) {
    // items[index] throws if index is outside items, so the caller must pass an index that fits
    // the list.
    val planDay = items[index]
    // The header mixes two sources. dayNo, date, the percent, the card colour and the day passed
    // on open all come from planDay, while the label, title and tasks come from effectiveDay.
    val effectiveDay = effectiveDay(planDay, store)
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .clickable(
                onClick = PlanDayExpandToggle(
                    day = planDay,
                    expanded = expanded
                )
            ),
        shape = RoundedCornerShape(22.dp),
        // Revision days are shown on the purple card
        colors = CardDefaults.cardColors(
            containerColor = if (!(planDay.kind == "revision" || planDay.kind == "final-revision")) SustCard else SustPurpleCard
        ),
        border = SustCardBorder,
        content = {
            dayCardContent(planDay, effectiveDay, store, expanded, onTickChanged, onOpenDay)
        }
    )
}

/**
 * The card body: day header and percent, the task list with tick boxes while this day is expanded,
 * and a button that opens the day.
 */
@Composable
internal fun ColumnScope.dayCardContent(
    planDay: PlanDay,
    effectiveDay: PlanDay,
    store: Store,
    expanded: MutableState<Int?>,
    onTickChanged: () -> Unit,
    onOpenDay: (PlanDay) -> Unit,
) {
    Column(Modifier.padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("দিন ${planDay.dayNo} · ${planDay.date}", color = SustGold, fontSize = 12.sp)
                Text(effectiveDay.mainLabel, fontSize = 14.sp)
                Text(effectiveDay.title, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            }
            Text("${store.percentFor(planDay)}%", fontWeight = FontWeight.Bold)
        }
        // A null in expanded matches no dayNo, so every card stays collapsed. Setting it to 5
        // shows task rows only on the card for day 5.
        if (expanded.value == planDay.dayNo) {
            effectiveDay.tasks.forEach { t ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The checkbox keeps no local state. Its checked value is whatever
                    // store.isTicked returns for the task id when this composes.
                    Checkbox(store.isTicked(t.id), PlanTaskTickChanged(store, t, onTickChanged))
                    Text(t.label, fontSize = 13.sp)
                }
            }
        }
        // The original planDay is handed to onOpenDay, not effectiveDay.
        TextButton(onClick = PlanDayOpen(onOpenDay, planDay)) { Text("দিনটি খোলো") }
    }
}
