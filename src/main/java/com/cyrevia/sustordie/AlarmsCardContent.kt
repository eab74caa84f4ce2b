/*
 * Two Compose blocks for the alarm settings screen. BatteryOptimizationCardContent reads the app's
 * battery-optimization exemption from PowerManager while composing, shows the result, and offers a
 * button that sends the user to the system exemption screens. AlarmsCardContent captures the
 * global-sound state, the alarm list, the store and the two picker launchers when it is built,
 * then renders them when called like a function. Picking a sound is left to the injected
 * launchers, applying it goes through applyGlobalSound, and closing only clears showGlobalChooser.
 */
package com.cyrevia.sustordie

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ColumnScope.BatteryOptimizationCardContent(context: Context) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("অ্যাপ বন্ধ থাকলেও অ্যালার্ম বাজবে", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text("অ্যালার্ম এখন ফোরগ্রাউন্ড সার্ভিসে বাজে — অ্যাপ খোলা থাকতে হবে না, সাধারণ অ্যালার্ম ৬০ সেকেন্ড বাজবে, ০৫:৪৫ অ্যালার্ম বেসিন প্রমাণ না হওয়া পর্যন্ত বাজবে।", color = SustText2, fontSize = 13.sp)
        Spacer(Modifier.height(6.dp))
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The status is read only when this composable recomposes; nothing here listens for the
        // user changing it in settings. Any exception counts as not exempt, so the warning text is
        // shown.
        val ignored = try { pm.isIgnoringBatteryOptimizations(context.packageName) } catch (_: Exception) { false }
        Text(
            if (ignored) "ব্যাটারি অপটিমাইজেশন: ছাড় দেওয়া আছে ✓" else "ব্যাটারি অপটিমাইজেশন: এখনো ছাড় দেওয়া হয়নি — ফোন অ্যালার্ম আটকাতে পারে।",
            fontSize = 13.sp, fontWeight = FontWeight.Bold
        )
        Button(onClick = {
            // Ask directly for the exemption; fall back to the general settings list if that screen is unavailable.
            try {
                // This action needs a package: URI naming this app. If starting it throws, the
                // general optimization list is tried instead. If that also fails, the error is
                // swallowed and the tap does nothing.
                val i = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                i.data = Uri.parse("package:${context.packageName}")
                context.startActivity(i)
            } catch (_: Exception) { try { context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)) } catch (_: Exception) {} }
        }) { Text("ব্যাটারি অপটিমাইজেশন বন্ধ করুন") }
        Text("সেটিংসে SUST OR DIE-কে Allow / Unrestricted করতে হবে। একবার করলেই হবে।", color = SustText2, fontSize = 12.sp)
    }
}

/**
 * The constructor holds the shared MutableState objects, so changes made by the buttons reach
 * whatever else reads the same state.
 */
internal class AlarmsCardContent(private val launchRingtonePicker: () -> Unit, private val launchPhoneSongPicker: () -> Unit, private val store: Store, private val globalSound: MutableState<String?>, private val alarms: MutableState<List<AlarmItem>>, private val context: Context, private val showGlobalChooser: MutableState<Boolean>) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = "সব অ্যালার্মের শব্দ", fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(text = "একবার বাছলে সব অ্যালার্মে একই শব্দ বাজবে।", color = SustText2, fontSize = 13.sp)
            Spacer(modifier = Modifier.height(12.dp))
            Button(onClick = launchRingtonePicker, modifier = Modifier.fillMaxWidth(), content = { Text("রিংটোন বাছুন") })
            Spacer(modifier = Modifier.height(8.dp))
            Button(onClick = launchPhoneSongPicker, modifier = Modifier.fillMaxWidth(), content = { Text("ফোনের গান বাছুন") })
            Spacer(modifier = Modifier.height(8.dp))
            // Applies the current global sound to every alarm through applyGlobalSound, passing
            // null as the last argument.
            OutlinedButton(onClick = { applyGlobalSound(store, globalSound, alarms, context, showGlobalChooser, null) }, modifier = Modifier.fillMaxWidth(), content = { Text("সব অ্যালার্মে প্রয়োগ করুন") })
            // Closing only hides the chooser; nothing is applied or saved.
            TextButton(onClick = { showGlobalChooser.value = false }, content = { Text("বন্ধ করুন") })
        }
    }
}
