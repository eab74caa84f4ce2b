package com.cyrevia.sustordie

/** Maps every item to null. */
internal object UdvashNoKey : (Any?) -> Void? {
    /**
     * Void? has no instances, so null is the only possible result.
     */
    override fun invoke(item: Any?): Void? = null
}
