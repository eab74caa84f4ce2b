/*
 * Steps the anchor minute back five, adding 55 modulo 60 so 3 becomes 58.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.functions.Function0

internal class DecrementAnchorMinuteBy5(
    private val anchorMinute: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        anchorMinute.value = (anchorMinute.value + 55) % 60
    }
}
