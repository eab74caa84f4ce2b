/*
 * Steps the anchor minute back one, adding 59 modulo 60 so 0 wraps to 59.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.functions.Function0

internal class DecrementAnchorMinute(
    private val anchorMinute: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        anchorMinute.value = (anchorMinute.value + 59) % 60
    }
}
