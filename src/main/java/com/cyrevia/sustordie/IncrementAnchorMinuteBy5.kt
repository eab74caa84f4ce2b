/*
 * Steps the anchor minute forward five modulo 60, so 57 becomes 2.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.functions.Function0

internal class IncrementAnchorMinuteBy5(
    private val anchorMinute: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        anchorMinute.value = (anchorMinute.value + 5) % 60
    }
}
