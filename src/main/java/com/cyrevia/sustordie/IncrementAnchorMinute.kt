/*
 * Steps the anchor minute forward one modulo 60, so 59 wraps to 0.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.functions.Function0

internal class IncrementAnchorMinute(
    private val anchorMinute: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        anchorMinute.value = (anchorMinute.value + 1) % 60
    }
}
