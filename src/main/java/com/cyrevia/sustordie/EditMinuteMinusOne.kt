/*
 * Steps the minute back one, modulo 60, where adding 59 avoids a negative remainder, so 0 becomes
 * 59.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class EditMinuteMinusOne(private val editMinute: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        editMinute.value = (editMinute.value + 59) % 60
    }
}
