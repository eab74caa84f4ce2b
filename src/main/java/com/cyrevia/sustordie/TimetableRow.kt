/*
 * Holds one timetable entry; isPrayer defaults to false.
 */
package com.cyrevia.sustordie

data class TimetableRow(
    val time: String,
    val text: String,
    val tag: String,
    val isPrayer: Boolean = false,
)
