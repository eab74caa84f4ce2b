/*
 * Draws a card body with a bold heading at the top and a rounded start button at the bottom. It
 * holds no state of its own: tapping the button only calls the onOpenFocus lambda the caller
 * passes in.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Must be called inside a column-like parent, because it is an extension on ColumnScope. How tall
 * the card is depends on that parent.
 */
@Composable
internal fun ColumnScope.FocusCardContent(onOpenFocus: () -> Unit) {
    // fillMaxHeight makes this column take the full height the parent allows. That gives the
    // weighted Spacer below space to fill, so the button lands at the card's bottom edge instead
    // of right under the heading.
    Column(
        modifier = Modifier
            .padding(all = 12.dp)
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = {
            Text(
                text = "ফোকাস মোড — শুধু পড়া, আর কিছু নয়",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 24.sp
            )
            // Pushes the button to the bottom of the card
            Spacer(Modifier.weight(1f))

            Button(
                onClick = onOpenFocus,
                shape = RoundedCornerShape(24.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                content = {
                    Text("শুরু করো")
                }
            )
        }
    )
}
