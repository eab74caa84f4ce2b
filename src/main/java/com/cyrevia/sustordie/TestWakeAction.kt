/*
 * Starts WakeAlarmActivity from the given context with a boolean "test_mode" extra set to true.
 */
package com.cyrevia.sustordie

import android.content.Context
import android.content.Intent

internal class TestWakeAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val intentTest = Intent(context, WakeAlarmActivity::class.java)
        intentTest.putExtra("test_mode", true)
        context.startActivity(intentTest)
    }
}
