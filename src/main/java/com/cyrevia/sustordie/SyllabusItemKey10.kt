/*
 * Maps a list index to the key computed for the item there.
 */
package com.cyrevia.sustordie

internal class SyllabusItemKey10(
    private val key: (Any) -> Any,
    private val items: List<Any>,
    ) : (Int) -> Any {
    override fun invoke(i: Int) =
        key(items[i])
}
