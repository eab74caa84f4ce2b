/*
 * Draws the syllabus card: a bold heading at the top and a rounded button pushed to the bottom by
 * a weighted Spacer. Unlike a callback-based card, the button writes straight into a
 * MutableState<Boolean> that the caller owns. Setting it to true is the signal to open the
 * syllabus view.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The code here only ever sets state to true, so resetting it to false is up to whoever reads it.
 * The click lambda is remembered without keys, so it keeps writing to the first state object it
 * saw, even if a different one is passed later.
 */
@Composable
internal fun ColumnScope.SyllabusCardContent(state: MutableState<Boolean>) {
    // fillMaxHeight lets the weighted Spacer take the leftover height, which keeps the button at
    // the bottom of the card.
    Column(
        modifier = Modifier
            .padding(all = 12.dp)
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = {
            Text(
                text = "সিলেবাস ট্রেকিং",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 24.sp
            )
            // Pushes the button to the bottom of the card
            Spacer(Modifier.weight(1f))
            val openSyllabus = remember { { state.value = true } }

            Button(
                onClick = openSyllabus,
                shape = RoundedCornerShape(24.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                content = {
                    Text("দেখো")
                }
            )
        }
    )
}
