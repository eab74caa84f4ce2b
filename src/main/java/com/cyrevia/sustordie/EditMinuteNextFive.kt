/*
 * Steps the minute forward five and wraps modulo 60, so 57 becomes 2.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class EditMinuteNextFive(private val editMinute: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        editMinute.value = (editMinute.value + 5) % 60
    }
}
