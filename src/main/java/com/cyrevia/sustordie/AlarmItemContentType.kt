/*
 * Gives each alarm position a null content type, though items[index] still throws for an
 * out-of-range index.
 */
package com.cyrevia.sustordie

import kotlin.jvm.functions.Function1

internal class AlarmItemContentType(
    private val items: List<AlarmItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
