/*
 * Maps an index to contentType of that day; out-of-range indexes throw.
 */
package com.cyrevia.sustordie

class UdvashDayTypes(private val contentType: (UdvashDay?) -> Any?, private val items: List<UdvashDay?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
