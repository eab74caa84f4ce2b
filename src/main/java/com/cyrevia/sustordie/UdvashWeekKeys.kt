package com.cyrevia.sustordie

/**
 * Looks up the week at index p1 and returns its key. An out-of-range index throws.
 */
class UdvashWeekKeys(private val key: (UdvashMedicalWeek) -> Any, private val items: List<UdvashMedicalWeek>) : (Int) -> Any {
    override fun invoke(p1: Int): Any =
        key(items[p1])
}
