/*
 * Maps a list index to its item's content type through the given function.
 */
package com.cyrevia.sustordie

private class DeadlinesItemContentType(
    private val contentType: (DeadlineItem) -> Any,
    private val items: List<DeadlineItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
