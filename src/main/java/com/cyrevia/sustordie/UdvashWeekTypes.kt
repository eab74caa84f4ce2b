/*
 * Maps an index to contentType of that week; out-of-range indexes throw.
 */
package com.cyrevia.sustordie

class UdvashWeekTypes(private val contentType: (UdvashMedicalWeek) -> Any?, private val items: List<UdvashMedicalWeek>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
