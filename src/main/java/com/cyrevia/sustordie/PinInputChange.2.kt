package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

// Limit PIN to 4 digits
@JvmInline
internal value class PinInputChange(private val pinInput: MutableState<String>) : (String) -> Unit {
    /**
     * Input longer than 4 characters is dropped entirely, so the field keeps its previous value.
     */
    override fun invoke(it: String) {
        if (it.length <= 4) pinInput.value = it
    }
}
