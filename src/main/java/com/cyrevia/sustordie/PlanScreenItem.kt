package com.cyrevia.sustordie

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Renders one plan day as a tappable card; the tap handler is built from this day and the shared
 * expanded state.
 */
@Composable
internal fun LazyItemScope.PlanScreenItem(
    index: Int,
    items: List<PlanDay>,
    store: Store,
    expanded: MutableState<Int?>,
    onTickChanged: () -> Unit,
    onOpenDay: (PlanDay) -> Unit,
) {
    // Index must be a valid position in items, or this throws.
    val planDay = items[index]
    val effectiveDay = effectiveDay(planDay, store)
    val clickable = Modifier
        .fillMaxWidth()
        .padding(vertical = 6.dp)
        .clickable(
            onClick = planDayClick(
                d = planDay,
                expanded = expanded
            )
        )
    // Revision days are shown on the purple card
    val cardDefaults = CardDefaults.cardColors(
        containerColor = if (!(planDay.kind == "revision" || planDay.kind == "final-revision")) sustCard else sustPurpleCard
    )
    val roundedCornerShape = RoundedCornerShape(22.dp)
    Card(
        modifier = clickable,
        shape = roundedCornerShape,
        colors = cardDefaults,
        border = sustCardBorder,
        content = {
            dayCardContent(planDay, effectiveDay, store, expanded, onTickChanged, onOpenDay)
        }
    )
}
