/*
 * Emits one lazy-list item: a bold 17 sp title meaning "deadlines — only units your GPA lets you
 * apply to", then a 13 sp GPA line in SustText2 and an 8 dp gap.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val DeadlinesHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "ডেডলাইন — শুধু তোমার GPA-তে আবেদন করা যায় এমন ইউনিট",
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold
    )

    Text(
        text = "SSC ৪.৩৯ · HSC ৩.৪২ · মোট ৭.৮১",
        color = SustText2,
        fontSize = 13.sp
    )

    Spacer(modifier = Modifier.height(8.dp))
}
