/*
 * Acts as a Boolean callback that forwards each new value, with its fixed key, store and version
 * state, to syllabusScreenToggle.
 */
package com.cyrevia.sustordie

import androidx.compose.runtime.MutableState

internal class EnglishSyllabusToggle(
    private val key: String,
    private val store: Store,
    private val versionDelegate: MutableState<Int>,
    ) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        syllabusScreenToggle(store, versionDelegate, key, v)
    }
}
