/*
 * A function that ignores the item it gets and always returns null.
 */
package com.cyrevia.sustordie

internal object SyllabusItemsDefault13 : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
