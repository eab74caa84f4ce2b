/*
 * A Boolean callback that ignores its value and does nothing.
 */
package com.cyrevia.sustordie

internal object IgnoreFirstBoolean : (Boolean) -> Unit {

    override fun invoke(value: Boolean) = Unit
}
