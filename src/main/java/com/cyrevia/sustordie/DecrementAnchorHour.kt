package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.functions.Function0

internal class DecrementAnchorHour(
    private val anchorHour: MutableState<Int>
) : Function0<Unit> {
    /**
     * Assumes a value in 1..12: 1 gives 11 % 12 + 1 = 12, 5 gives 4.
     */
    override fun invoke() {
        // One hour back on a 1..12 dial, wrapping 1 to 12
        anchorHour.value = (anchorHour.value + 10) % 12 + 1
    }
}
