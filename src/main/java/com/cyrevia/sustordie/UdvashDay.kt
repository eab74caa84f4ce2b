/*
 * Value record of date and day strings, a flag, and three string lists.
 */
package com.cyrevia.sustordie

data class UdvashDay(
    val date: String,
    val day: String,
    val struck: Boolean,
    val marathon: List<String>,
    val live: List<String>,
    val offline: List<String>
)
