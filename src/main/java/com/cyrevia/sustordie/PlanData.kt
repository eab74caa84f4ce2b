package com.cyrevia.sustordie

/**
 * The whole study plan as loadPlan reads it from assets/plan.json.
 */
data class PlanData(
    val alarms: List<AlarmItem>,
    val motivations: List<String>,
    val deadlines: List<DeadlineItem>,
    val days: List<PlanDay>
)
