package com.cyrevia.sustordie

// ─── navigation state ──────────────────────────────────────────────────────

enum class Tab { TODAY, PLAN, UDVASH, DEADLINES, ALARMS }
