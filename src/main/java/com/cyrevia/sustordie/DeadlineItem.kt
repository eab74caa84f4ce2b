/*
 * Holds one deadline entry with a nullable examDate, while all other fields are required strings.
 */
package com.cyrevia.sustordie

                data class DeadlineItem(
    val name: String,
    val unit: String,
    val examDate: String?,
    val status: String,
    val note: String
                )
