/*
 * Builds the Compose screen shown while the wake alarm rings, reading timing and PIN data from
 * Store and handing every action to WakeAlarmActivity. A once-a-second ticker forces
 * recomposition, so the minutes since store.wakeStartMillis stay current, and with them the
 * 15-minute PIN gate. The photo area shows a live camera preview until the activity holds a
 * photoFile, then shows the decoded picture. The confirm button hands dismissal to handleDismiss,
 * and reference mode, test mode, the PIN gate or a countdown decide which banner and controls
 * appear below it.
 */
package com.cyrevia.sustordie

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.delay

/**
 * Re-runs as a whole each second through tick. The activity's photoFile, setReferenceMode and
 * testMode are read directly on each pass rather than held as state here.
 */
@Composable
fun WakeAlarmContent(store: Store, activity:WakeAlarmActivity) {

    val pin         = remember { mutableStateOf("") }
    val pinError    = remember { mutableStateOf("") }
    // Starts true and is only passed to handleDismiss, which receives the MutableState holder
    // itself rather than its value.
    val escapeUsed  = remember { mutableStateOf(true) }
    val tick        = remember { mutableStateOf(0) }

    // টাইমার — প্রতি সেকেন্ডে UI রিকম্পোজ করে
    LaunchedEffect(Unit) {
        // Keyed on Unit, the loop starts once and is not restarted by recomposition; it runs until
        // the effect leaves composition.
        while (true) { delay(1000); tick.value++ }
    }
    // Reading tick.value here subscribes this scope, so each increment re-runs the function. Tick
    // starts at 0 and only counts up, so the condition stays false and nothing is drawn.
    if (tick.value < 0) Text("")  // recompose trigger

    // Whole minutes by integer division. At 14 min 59 s after wakeStartMillis this gives 14, so
    // canPin is false and the countdown reads 15 - 14 = 1 minute. At 15:00 it gives 15 and the PIN
    // path opens.
    val elapsed  = (System.currentTimeMillis() - store.wakeStartMillis) / 60_000L
    val canPin   = elapsed >= 15L

    Column(
        modifier            = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // ── Header ────────────────────────────────────────────────────────
        Card(
            modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp),colors = CardDefaults.cardColors(containerColor = SustCard),border = SustCardBorder,
        ) {

            Text(
               "⏰ ঘুম থেকে উঠার সময়!",
                color = SustText, fontSize = 16.sp, fontWeight = FontWeight.Bold
            )
            Text("⏰ ঘুম থেকে উঠার সময় হয়েছে!",
                 color = SustText, fontSize = 16.sp, fontWeight = FontWeight.Bold
            )
            // The time is taken each time this Text composes, so the per-second recompose keeps it
            // current in 12-hour form.
            Text("⏰ " + java.time.LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern("hh:mm a")),
                 color = SustMuted, fontSize = 13.sp
            )
        }

        Spacer(Modifier.height(12.dp))

        // ── Wake Photo ────────────────────────────────────────────────────
        // ছবি না থাকলে ক্যামেরা প্রিভিউ, থাকলে তোলা ছবি দেখায়
        Box(Modifier.fillMaxWidth().height(300.dp).background(SustNavy2)) {
            // A null photoFile means no picture exists yet, so the live preview is shown. The
            // per-second recompose picks up the change once the activity sets the file.
            if (activity.photoFile == null) {
                AndroidView(
                    factory  = { context -> CameraPreviewFactory(activity)(context) },
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // The decode is cached per photoFile, so the per-second recompose does not reread
                // the file; a new file value triggers a fresh decode.
                val bitmap = remember(activity.photoFile) {
                    var bmp: Bitmap? = null
                    // Any decode exception is swallowed and leaves bmp null, and decodeFile
                    // returns null for data it cannot read. Either way the box stays empty.
                    try {
                        bmp = BitmapFactory.decodeFile(activity.photoFile!!.absolutePath)
                    } catch (e: Exception) {
                    }
                    bmp
                }
                if (bitmap != null)
                    Image(
                        bitmap             = bitmap.asImageBitmap(),
                        contentDescription = "বেসিন প্রমাণ ছবি",
                        modifier           = Modifier.fillMaxSize()
                    )
            }
        }

        Spacer(Modifier.height(12.dp))

        Card(
            modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp),colors = CardDefaults.cardColors(containerColor = SustCardElev),border = SustCardBorder,
        ) {
            // The dismissal rules live in handleDismiss; this screen only forwards the store and
            // the escapeUsed holder.
            Button(
                onClick  = { activity.handleDismiss(store, escapeUsed) },
                modifier = Modifier.fillMaxWidth()
            ) { Text("✅ নিশ্চিত করো") }
        }

        Spacer(Modifier.height(16.dp))

        // ── ব্যানার ───────────────────────────────────────────────────────
        if (activity.setReferenceMode)
            // Reference mode is checked before test mode. Either one replaces the PIN path and the
            // countdown with its own banner.
            Text("রেফারেন্স মোডে PIN লাগবে না — ছবি তুলে রেফারেন্স বোতাম চাপলেই হবে।",
                 color = SustText2, fontSize = 14.sp)
        else if (activity.testMode)
            Text("পরীক্ষা মোডে PIN লাগবে না — ছবি তুলে নিশ্চিত করো বোতামটাই পরীক্ষা।",
                 color = SustText2, fontSize = 14.sp)
        else if (canPin) {
            // Reached only outside reference and test mode, once elapsed is at least 15.
            Text("১৫ মিনিট পেরিয়েছে — ক্যামেরা না চললে PIN দিয়ে এই সকালের রিং বন্ধ করা যাবে (সময় বদলাবে না)।",
                 fontWeight = FontWeight.Bold)

            // PIN ইতিমধ্যে সেট করা থাকলে PIN Card দেখাবে
            if (store.hasPin()) {

                OutlinedTextField(
                    value         = pin.value,
                    onValueChange = { pin.value = it },
                    label         = { Text("PIN") },
                    modifier      = Modifier.fillMaxWidth()
                )
                // If checkPin fails, only the error text changes; the typed PIN stays in the
                // field.
                Button(
                    onClick = {

                        if (store.checkPin(pin.value)) {
                            // The ring, its service and notification stop and the screen closes.
                            // A wrong PIN leaves all of these untouched.
                            activity.stopAll()
                        } else pinError.value = "❌ PIN ভুল! আবার চেষ্টা করো।"
                    }
                ) {
                    Text("বন্ধ করো 🔒", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                // With no PIN stored, this offers setup through launchFocusPin instead of an
                // unlock field.
                Button(
                    onClick  = { activity.launchFocusPin() }
                ) {
                    Text("⚙ এখন PIN সেট করো", color = Color.White, fontSize = 14.sp)
                }
                Text(
                    "PIN সেট করা নেই বলে ১৫ মিনিট পর সরাসরি বন্ধ করা যাচ্ছে। Focus Mode-এ PIN সেট করলে পরের বার PIN লাগবে।",
                    color = SustText2, fontSize = 13.sp
                )
            }
            // Shown after the first failed check; nothing on this screen resets pinError.
            if (pinError.value.isNotBlank())
                Text(pinError.value)
        }
        else
            Text("PIN দিয়ে বন্ধ করা যাবে ${15 - elapsed} মিনিট পর (শুধু ক্যামেরা না চললে)।",
                 color = SustText2, fontSize = 14.sp)

        Spacer(Modifier.height(12.dp))
        // A static notice shown in every mode, below whichever banner applies.
        Text("জরুরি কল সবসময় চলবে — এই স্ক্রিন ফোন কল আটকায় না।", color = SustText2, fontSize = 13.sp)

        Spacer(Modifier.height(12.dp))
        // A static tip card that depends on no state.
        Card(
            modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp),colors = CardDefaults.cardColors(containerColor = SustCard),border = SustCardBorder,
        ) {
            Text(
                "💡 ঘুম থেকে উঠার রিং সময় পেরোলেই শুরু হয়। পরীক্ষা মোডে তাৎক্ষণিকভাবে খেয়াল করা যায়।",
                fontSize = 12.sp
            )
        }

        Spacer(Modifier.height(12.dp))

    }
}
