package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.functions.Function0

internal class IncrementAnchorHour(
    private val anchorHour: MutableState<Int>
) : Function0<Unit> {
    /**
     * Assumes a value in 1..12: 12 gives 0 + 1 = 1, 7 gives 8.
     */
    override fun invoke() {
        // One hour forward on a 1..12 dial, wrapping 12 to 1
        anchorHour.value = anchorHour.value % 12 + 1
    }
}
