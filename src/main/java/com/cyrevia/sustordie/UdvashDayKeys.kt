/*
 * Maps an index to the key function's result for that day.
 */
package com.cyrevia.sustordie

class UdvashDayKeys(private val key: (UdvashDay?) -> Any, private val items: List<UdvashDay?>) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
