/*
 * Emits one lazy-list item noting that units CoU A and CU B are held on the same day.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val SameDayExamsNote: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(8.dp))

    Text(
        text = "CoU A আর CU B একই দিনে (৫ ফেব্রুয়ারি ২০২৭)।",
        fontSize = 13.sp
    )
}
