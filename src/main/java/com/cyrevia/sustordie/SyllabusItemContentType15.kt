/*
 * Maps a lazy-list index to the contentType result for the item there.
 */
package com.cyrevia.sustordie

internal class SyllabusItemContentType15(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
    ) : (Int) -> Any {
    override fun invoke(i: Int) =
        contentType(items[i])
}
