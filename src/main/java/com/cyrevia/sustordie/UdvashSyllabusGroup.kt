/*
 * Value record holding a heading with its list of UdvashSyllabusRow entries.
 */
package com.cyrevia.sustordie

data class UdvashSyllabusGroup(
    val heading: String,
    val rows: List<UdvashSyllabusRow>
)
