/*
 * Steps the minute forward one and wraps modulo 60, so 59 becomes 0.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class EditMinuteNext(private val editMinute: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        editMinute.value = (editMinute.value + 1) % 60
    }
}
