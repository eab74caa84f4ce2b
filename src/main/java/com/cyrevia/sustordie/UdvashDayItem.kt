package com.cyrevia.sustordie

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Wraps one day in a rounded card. Each card has 6.dp vertical padding, so two adjacent cards sit
 * 12.dp apart.
 */
class UdvashDayItem(private val items: List<UdvashDay>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws if i is outside items.
        val day = items[i]
        Card(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            shape = RoundedCornerShape(22.dp),
            colors = CardDefaults.cardColors(containerColor = sustCard),
            border = sustCardBorder,
        ) { UdvashDayContent(day) }
    }
}
