/*
 * Value record pairing a heading string with its list of lines.
 */
package com.cyrevia.sustordie

data class UdvashDuration(
    val heading: String,
    val lines: List<String>
)
