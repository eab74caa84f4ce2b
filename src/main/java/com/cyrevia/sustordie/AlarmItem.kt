/*
 * Holds one alarm: time text, label, enabled flag, optional sound, notify choice.
 */
package com.cyrevia.sustordie

data class AlarmItem(
    val time: String,
    val label: String,
    val enabled: Boolean,
    val soundUri: String? = null,
    val notify: Boolean = true
)
