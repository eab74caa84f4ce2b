/*
 * Returns null for every item, whatever is passed in.
 */
package com.cyrevia.sustordie

internal object UdvashNoContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
