/*
 * Bengali label meaning "set the start time", in the default text size, for row-based slots.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val SetStartTimeLabel: @Composable RowScope.() -> Unit = {
    Text(text = "শুরুর সময় বসাও")
}
