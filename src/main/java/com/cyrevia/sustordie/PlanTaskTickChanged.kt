/*
 * Saves a task's checked state under its id, then runs the tick callback.
 */
package com.cyrevia.sustordie

internal class PlanTaskTickChanged(
    private val store: Store,
    private val task: TaskItem,
    private val onTickChanged: () -> Unit
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        store.setTicked(task.id, checked)
        onTickChanged()
    }
}
