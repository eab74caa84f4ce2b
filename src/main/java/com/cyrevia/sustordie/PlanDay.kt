package com.cyrevia.sustordie

/**
 * One plan day. englishBlock may be null; focus and watch are not in plan.json, and a blank one
 * hides its line on the Plan tab.
 */
data class PlanDay(
    val dayNo: Int,
    val date: String,
    val kind: String,
    val phase: String,
    val mainLabel: String,
    val title: String,
    val englishBlock: String?,
    val englishRound: Int = 0,
    val tasks: List<TaskItem>,
    val focus: String = "",
    val watch: String = ""
)
