package com.cyrevia.sustordie

// Content type for syllabus list items; none is set.
internal val SyllabusItemContentType: (Any?) -> Any? = { null }
