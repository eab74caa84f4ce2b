/*
 * An inline value-class callback that forwards each invocation to activity.stopAll().
 */
package com.cyrevia.sustordie

@JvmInline
internal value class StopAction(private val activity: WakeAlarmActivity) : () -> Unit {
    override fun invoke() {
        activity.stopAll()
    }
}
