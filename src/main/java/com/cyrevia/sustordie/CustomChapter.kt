/*
 * Holds one user-added chapter: subject, paper, chapter number, title and main label.
 */
package com.cyrevia.sustordie

                data class CustomChapter(
    val subjectBn: String,
    val paperBn: String,
    val chapterNo: Int,
    val titleBn: String,
    val mainLabelBn: String
                )
