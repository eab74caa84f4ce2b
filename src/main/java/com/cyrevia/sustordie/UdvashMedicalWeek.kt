/*
 * Value record of two strings, both of which count toward equality.
 */
package com.cyrevia.sustordie

data class UdvashMedicalWeek(
    val week: String,
    val english: String
)
