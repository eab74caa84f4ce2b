/*
 * Adapts a key function of position and alarm so it takes only the position, reading the alarm
 * from items.
 */
package com.cyrevia.sustordie

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

internal class AlarmItemKey(
    private val key: Function2<Int, AlarmItem, Any>,
    private val items: List<AlarmItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
