/*
 * Marks the anchor time as AM by clearing anchorIsPm; repeated calls change nothing.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.functions.Function0

internal class SetAnchorAm(
    private val anchorIsPm: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        anchorIsPm.value = false
    }
}
