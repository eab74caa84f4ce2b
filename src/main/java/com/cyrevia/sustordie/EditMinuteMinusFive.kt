/*
 * Steps the minute back five, modulo 60, where adding 55 keeps the remainder non-negative; for
 * example, 3 becomes 58.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class EditMinuteMinusFive(private val editMinute: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        editMinute.value = (editMinute.value + 55) % 60
    }
}
