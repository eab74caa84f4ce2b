/*
 * Value record of a code, a list of lines, and a part that may be null.
 */
package com.cyrevia.sustordie

data class UdvashSyllabusRow(
    val code: String,
    val part: String?,
    val lines: List<String>
)
