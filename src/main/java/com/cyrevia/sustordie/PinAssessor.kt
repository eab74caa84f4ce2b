package com.cyrevia.sustordie

import android.app.AlertDialog
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf

/**
 * The 15-minute PIN fallback of the wake screen. With a PIN set it asks for it and hands it to
 * PinSubmitAction; without one it offers to open the app, where Focus Mode sets the PIN.
 */
internal object PinAssessor {
    fun request(activity: WakeAlarmActivity) {
        val store = Store(activity)
        if (!store.hasPin()) {
            AlertDialog.Builder(activity)
                .setMessage("PIN সেট করা নেই বলে ১৫ মিনিট পর সরাসরি বন্ধ করা যাচ্ছে। Focus Mode-এ PIN সেট করলে পরের বার PIN লাগবে।")
                .setPositiveButton("⚙ এখন PIN সেট করো") { _, _ -> activity.launchFocusPin() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            return
        }
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            filters = arrayOf(InputFilter.LengthFilter(4))
        }
        AlertDialog.Builder(activity)
            .setTitle("PIN")
            .setView(input)
            .setPositiveButton("বন্ধ করো 🔒") { _, _ ->
                val message = mutableStateOf("")
                PinSubmitAction(store, activity, mutableStateOf(input.text.toString()), message)()
                // A wrong PIN leaves the alarm ringing and says so.
                if (message.value.isNotBlank()) {
                    Toast.makeText(activity, message.value, Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
