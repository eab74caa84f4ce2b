package com.cyrevia.sustordie

/**
 * Looks up the week at index and returns its key. An out-of-range index throws.
 */
class UdvashWeekKeys(private val key: (UdvashMedicalWeek) -> Any, private val items: List<UdvashMedicalWeek>) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
