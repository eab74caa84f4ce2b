/*
 * Shows the screen an alarm opens to, and plays its sound here unless the ringing service was
 * already sounding it. onCreate reads the label, sound and index from the intent, stops the
 * ringing service, and cancels the matching notification. It then starts a one-shot MediaPlayer
 * before building the UI. Both buttons release the player through stopPlayer before finishing, and
 * onDestroy releases it once more.
 */
package com.cyrevia.sustordie

import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat

class AlarmActivity : ComponentActivity() {
    /**
     * Set only when this activity plays the sound itself. It stays null when the service was
     * already ringing or when player setup threw.
     */
    private var player: MediaPlayer? = null

    /**
     * Can be called more than once: the null-safe calls skip a missing player, errors from stop or
     * release are ignored, and the reference is always cleared.
     */
    private fun stopPlayer() {
        try {
            player?.stop()
            player?.release()
        } catch (_: Exception) {
        }
        player = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val label = intent.getStringExtra("label") ?: "SUST OR DIE অ্যালার্ম"
        val soundUri = intent.getStringExtra("soundUri") ?: ""
        val index = intent.getIntExtra("index", 0)
        // Read before the stop intent below is sent, so it records whether the service was ringing
        // at launch and decides whether to play locally.
        val ringingViaService = AlarmRingingService.isRinging()
        try { startService(AlarmRingingService.stopIntent(this)) } catch (_: Exception) {}
        try {
            // Uses the same index + 2000 id that AlarmReceiver posts a notify-mode alarm under, so
            // that notification is removed once this screen opens.
            NotificationManagerCompat.from(this)
                .cancel(index + 2000)
        } catch (_: Exception) {}
        try {
            // A blank soundUri falls back to the system alarm tone, then the ringtone. If both are
            // null the !! throws, and the catch leaves the screen shown but silent.
            val uri = if (soundUri.isNotBlank()) Uri.parse(soundUri)
                else (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))!!
            // Only play locally when the ringing service was not already
            // sounding this alarm.
            if (!ringingViaService) {
                player = MediaPlayer()
                player?.apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    setDataSource(applicationContext, uri)
                    // Plays once. prepare is synchronous, so start can follow it directly.
                    isLooping = false
                    prepare()
                    start()
                }
            }
        } catch (_: Exception) {
            player?.release()
            player = null
        }

        setContent {
            SustOrDieTheme {
                Column(
                    modifier = Modifier.fillMaxSize().padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(label, fontWeight = FontWeight.ExtraBold, fontSize = 22.sp)
                    Spacer(Modifier.height(12.dp))
                    Text("সময় হয়েছে। আজকের কাজ শুরু করো।", fontSize = 16.sp)
                    Spacer(Modifier.height(20.dp))
                    Button(onClick = {
                        stopPlayer()
                        startActivity(Intent(this@AlarmActivity, MainActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        })
                        finish()
                    }) { Text("অ্যাপ খুলো") }
                    TextButton(onClick = {
                        stopPlayer()
                        finish()
                    }) { Text("বন্ধ করো") }
                }
            }
        }
    }

    override fun onDestroy() {
        // Releases the player on every teardown; after a config change (rotation) the new
        // instance's onCreate plays the sound again.
        stopPlayer()
        super.onDestroy()
    }
}
