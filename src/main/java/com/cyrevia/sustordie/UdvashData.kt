/*
 * Value record that bundles plain strings with lists of day, duration, syllabus-group and
 * medical-week records into one object.
 */
package com.cyrevia.sustordie

/**
 * As a data class, equality and copy cover every listed field.
 */
data class UdvashData(
    val title: String,
    val subtitle: String,
    val batch: String,
    val helplineNumber: String,
    val step: String,
    val marathonColumn: String,
    val liveColumn: String,
    val offlineColumn: String,
    val routine: List<UdvashDay>,
    val notes: List<String>,
    val durations: List<UdvashDuration>,
    val syllabusTitle: String,
    val syllabus: List<UdvashSyllabusGroup>,
    val medicalEnglish: List<UdvashMedicalWeek>
)
