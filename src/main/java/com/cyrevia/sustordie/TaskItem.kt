package com.cyrevia.sustordie

// ─── task model ────────────────────────────────────────────────────────────

data class TaskItem(val id: Int, val kind: String, val label: String, val subtasks: String = "", val path: String? = null)
