package com.cyrevia.sustordie

import android.content.Context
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

/**
 * Acts as the content lambda of a card; the ColumnScope receiver is not used.
 */
internal class AlarmsCardContent(private val launchRingtonePicker: () -> Unit, private val launchPhoneSongPicker: () -> Unit, private val store: Store, private val globalSound: MutableState<String>, private val alarms: MutableState<List<AlarmItem>>, private val context: Context, private val showGlobalChooser: MutableState<Boolean>) : @Composable() (ColumnScope.() -> Unit) {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        // This inner Column supplies its own 16dp padding and top-start layout instead of relying
        // on the card's scope.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = "সব অ্যালার্মের শব্দ", fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(text = "একবার বাছলে সব অ্যালার্মে একই শব্দ বাজবে।", color = sustText2, fontSize = 13.sp)
            Spacer(modifier = Modifier.height(12.dp))
            // Picking a ringtone or phone song is delegated to the injected launchers; this card
            // only triggers them.
            Button(onClick = launchRingtonePicker, modifier = Modifier.fillMaxWidth(), content = { Text("রিংটোন বাছুন") })
            Spacer(modifier = Modifier.height(8.dp))
            Button(onClick = launchPhoneSongPicker, modifier = Modifier.fillMaxWidth(), content = { Text("ফোনের গান বাছুন") })
            Spacer(modifier = Modifier.height(8.dp))
            // The MutableState holders themselves are passed, so applyGlobalSound works on the
            // state current at click time.
            OutlinedButton(onClick = { applyGlobalSound(store, globalSound, alarms, context, showGlobalChooser, null) }, modifier = Modifier.fillMaxWidth(), content = { Text("সব অ্যালার্মে প্রয়োগ করুন") })
            // Closes the chooser without calling applyGlobalSound.
            TextButton(onClick = { showGlobalChooser.value = false }, content = { Text("বন্ধ করুন") })
        }
    }
}
