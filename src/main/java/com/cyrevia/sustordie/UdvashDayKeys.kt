package com.cyrevia.sustordie

/**
 * Turns an item key function into an index lookup. An index outside items throws.
 */
class UdvashDayKeys(private val key: (UdvashDay?) -> Any, private val items: List<UdvashDay?>) : (Int) -> Any {
    override fun invoke(p1: Int): Any =
        key(items[p1])
}
