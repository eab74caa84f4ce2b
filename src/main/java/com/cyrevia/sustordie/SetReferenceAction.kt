/*
 * Returns a handler that starts WakeAlarmActivity with set_reference set to true each time it is
 * invoked.
 */
package com.cyrevia.sustordie

import android.content.Context
import android.content.Intent

fun setReferenceAction(context: Context): () -> Unit = {
    val i = Intent(context, WakeAlarmActivity::class.java)
    i.putExtra("set_reference", true)
    context.startActivity(i)
}
