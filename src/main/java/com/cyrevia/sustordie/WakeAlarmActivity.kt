/*
 * Shows a full-screen camera preview with a live clock and ends a wake alarm on photo proof, with
 * a PIN button offered later as a fallback. onCreate reads the test_mode and set_reference extras,
 * which pick one of three flows: a real wake that records its start time and rings, a silent test
 * run, or a run that captures a new basin reference. The camera is bound into a CameraX preview
 * once the permission is held. takePhoto saves a JPEG into app storage and sets the Compose state
 * photoFile, and a LaunchedEffect keyed on that state calls handleDismiss. handleDismiss then
 * stores the reference, refuses a poor match and clears photoFile so the user can retry, or ends
 * the run, with stopAll tearing down the sound, service and notification and scheduling the next
 * wake.
 */
package com.cyrevia.sustordie

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The wake-alarm screen. It is stopped by photo proof or, after 15 minutes, by the PIN.
 */
class WakeAlarmActivity : ComponentActivity() {

    /**
     * Set by bindCamera before the use cases are bound; takePhoto treats null as the camera not
     * being ready yet.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Held so the permission callback can bind the camera to the preview that the AndroidView
     * factory created; it stays null until that factory runs.
     */
    internal var previewView: PreviewView? = null
    /**
     * Set to true only after bindToLifecycle returns without throwing.
     */
    internal var cameraBound = false
    /**
     * Compose state: a new non-null value restarts the LaunchedEffect keyed on it, which runs
     * handleDismiss. File equality is by path, so only a change of path, or a reset to null in
     * between, counts as a new value.
     */
    internal var photoFile by mutableStateOf<File?>(null)
    /**
     * Compose state shown as white text under the header; null hides it, and a permission grant
     * clears it.
     */
    internal var cameraError by mutableStateOf<String?>(null)
    private var player: MediaPlayer? = null
    /**
     * Both flags are read from intent extras in onCreate. When either is true, no ringing starts,
     * Back closes the screen, and handleDismiss finishes without going through stopAll.
     */
    internal var testMode = false
    internal var setReferenceMode = false

    // Once the permission is granted, bind the (front-preferring) camera to the preview shown.
    internal val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                cameraError = null
                // previewView is still null if the grant arrives before the AndroidView factory
                // runs; the factory's own bindCamera call then does the binding, since the
                // permission is held by then.
                previewView?.let { bindCamera(it, front = true) }
            } else {
                cameraError = "Camera অনুমতি না দিলে ছবি তোলা যাবে না — ১৫ মিনিট পর PIN দিয়ে বন্ধ করতে হবে।"
            }
        }

    /** front = true prefers the front camera; false prefers the rear. */
    internal fun bindCamera(previewView: PreviewView, front: Boolean = true) {
        // Without the permission it returns silently; cameraPermissionLauncher calls it again
        // after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) return
        try {
            // getInstance returns a future; all binding happens in the listener, which runs on the
            // main thread, where CameraX requires bindToLifecycle to be called.
            val providerFuture = ProcessCameraProvider.getInstance(this)
            providerFuture.addListener({
                try {
                    val provider = providerFuture.get()
                    val preview = Preview.Builder().build().also {
                        it.setSurfaceProvider(previewView.surfaceProvider)
                    }
                    // imageCapture is published here, before bindToLifecycle, so takePhoto sees a
                    // capture use case as soon as this listener has run.
                    val capture = ImageCapture.Builder().build().also { imageCapture = it }
                    // bindCamera can run twice, once from the factory and once from the permission
                    // grant; unbindAll makes the second call replace the earlier Preview and
                    // ImageCapture instead of adding to them.
                    provider.unbindAll()
                    // Prefer the requested lens, but fall back to the other one if it is missing.
                    val selector = try {
                        when {
                            // Example: front = true on a device with only a rear camera picks
                            // DEFAULT_BACK_CAMERA; front = false on a device with only a front
                            // camera reaches the else branch and picks DEFAULT_FRONT_CAMERA.
                            front -> if (provider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA))
                                CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
                            provider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ->
                                CameraSelector.DEFAULT_BACK_CAMERA
                            else -> CameraSelector.DEFAULT_FRONT_CAMERA
                        }
                    } catch (_: Exception) {
                        // If hasCamera throws, the rear selector is used without checking; a bind
                        // that then fails reaches the catch below and sets cameraError.
                        CameraSelector.DEFAULT_BACK_CAMERA
                    }
                    // Bound to this activity's lifecycle, so CameraX stops the camera as the
                    // activity stops and releases it on destroy.
                    provider.bindToLifecycle(this, selector, preview, capture)
                    cameraBound = true
                } catch (_: Exception) {
                    // Failures inside the listener land here; the outer catch only covers
                    // getInstance and addListener themselves.
                    cameraError = "ক্যামেরা চালু করা যায়নি — ১৫ মিনিট পর PIN দিয়ে বন্ধ করতে হবে।"
                }
            }, ContextCompat.getMainExecutor(this))
        } catch (e: Exception) {
            cameraError = "ক্যামেরা চালু করা যায়নি — ১৫ মিনিট পর PIN দিয়ে বন্ধ করতে হবে।"
        }
    }

    internal fun takePhoto() {
        // Returns with a toast while bindCamera's listener has not yet run or never got past its
        // own permission check.
        val capture = imageCapture ?: run {
            Toast.makeText(this, "ক্যামেরা এখনো তৈরি নয়, একটু অপেক্ষা করো।", Toast.LENGTH_SHORT).show(); return
        }
        // Second-resolution stamp in Locale.US, so the digits stay ASCII whatever the device
        // locale; two captures in the same second get the same name and write the same file.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        // filesDir is app-private internal storage, so writing the proof needs no storage
        // permission.
        val file = File(filesDir, "wake-proof-$stamp.jpg")
        val output = ImageCapture.OutputFileOptions.Builder(file).build()
        capture.takePicture(
            output,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(results: ImageCapture.OutputFileResults) {
                    // photoFile is Compose state, so setting it restarts
                    // LaunchedEffect(photoFile), which hands the photo to handleDismiss.
                    photoFile = file
                }

                // photoFile is left as it was, so nothing reaches handleDismiss and the user can
                // simply tap the button again.
                override fun onError(exception: ImageCaptureException) {
                    Toast.makeText(this@WakeAlarmActivity, "ছবি তোলা যায়নি, আবার চেষ্টা করো।", Toast.LENGTH_SHORT).show()
                }
            },
        )
    }

    private fun startRinging() {
        try {
            // Falls back to the notification sound when no default alarm sound is available.
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            player = MediaPlayer()
            player?.apply {
                // Audio attributes have to be set before prepare(); USAGE_ALARM makes the sound
                // follow the alarm volume stream rather than the media stream.
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build(),
                )
                setDataSource(applicationContext, uri)
                // Looping keeps the sound going until stopAll or onDestroy stops it.
                isLooping = true
                // prepare() is synchronous. A bad URI or data source throws here, and the catch
                // below releases the player.
                prepare()
                start()
            }
        } catch (_: Exception) {
            // Ringtone is best-effort; the activity stays open regardless.
            player?.release()
            player = null
        }
    }

    /** Stops the ringtone and the ring service, cancels the ring notification,
     *  schedules the next wake reminder and closes the screen. */
    internal fun stopAll() {
        // stop() and release() share one try and the service stop has its own, so a failure in
        // either does not keep the notification cancel, the rescheduling and finish() from
        // running.
        try { player?.stop(); player?.release() } catch (_: Exception) {}
        player = null
        try { stopService(Intent(this, AlarmRingingService::class.java)) } catch (_: Exception) {}
        NotificationManagerCompat.from(this)
            .cancel(4002)
        // Both the accepted-proof path and launchFocusPin come through here, so both schedule the
        // next wake before the screen closes.
        AlarmScheduler.scheduleWake(this)
        finish()
    }

    /** Decides on the photo taken: set-reference runs save it as the basin reference; otherwise a
     *  photo that matches the reference less than 82 % is refused and the alarm keeps ringing; a
     *  test run then closes, and a real wake stores the proof time and stops everything. */
    internal fun handleDismiss(store: Store, escapeUsed: MutableState<Boolean>) {
        // Only continues with a saved photo; otherwise it invokes a CaptureOrRequestAction built
        // on this activity and stops there.
        val photo = photoFile ?: run { CaptureOrRequestAction(this)(); return }
        if (setReferenceMode) {
            try {
                // The target path comes from basinReferenceFile, and an existing reference there
                // is overwritten.
                photo.copyTo(basinReferenceFile(this), overwrite = true)
                Toast.makeText(this, "বেসিনের রেফারেন্স সেট হয়েছে।", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this, "রেফারেন্স রাখা যায়নি, আবার চেষ্টা করো।", Toast.LENGTH_SHORT).show()
                // On a failed copy the screen stays open with photoFile still set; a later capture
                // under a different file name triggers this method again.
                return
            }
            finish()
            return
        }
        val refFile = basinReferenceFile(this)
        // With no reference, or when the comparison fails (null), the photo is accepted.
        val match = if (refFile.exists()) basinMatchPercent(refFile, photo) else null
        // Example: a match of 81 is refused and the alarm keeps going; 82 or more, or a null
        // result, passes on to the test or real-wake branch.
        if (match != null && match < 82) {
            Toast.makeText(this, "বেসিনের ছবি মিলছে না — আবার বেসিনের সামনে গিয়ে ছবি তোলো। অ্যালার্ম বাজতেই থাকবে।", Toast.LENGTH_LONG).show()
            // Clearing photoFile lets the LaunchedEffect fire again on the next capture, even one
            // saved under the same file name.
            photoFile = null
            return
        }
        // A test run only closes the screen: no proof time is stored, no service is stopped and no
        // next wake is scheduled.
        if (testMode) {
            finish()
        } else {
            // Only a real wake that passed the match check reaches this line and records the proof
            // time.
            store.wakeProofMillis = System.currentTimeMillis()
            stopAll()
        }
    }

    /** No PIN is set: opens the app, where Focus Mode sets the PIN, and stops this morning's ring. */
    internal fun launchFocusPin() {
        // NEW_TASK with CLEAR_TOP brings MainActivity to the front and clears any activities
        // stacked above an existing instance of it.
        startActivity(
            Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
        )
        // stopAll runs after startActivity, so this screen finishes only once MainActivity has
        // been launched.
        stopAll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Test and set-reference launches don't ring.
        testMode = intent.getBooleanExtra("test_mode", false)
        setReferenceMode = intent.getBooleanExtra("set_reference", false)
        val store = Store(this)
        if (!testMode && !setReferenceMode) {
            // Zero means no start is recorded; a non-zero value is kept, so relaunching this
            // screen while it is still set does not move the start time forward.
            if (store.wakeStartMillis == 0L) {
                store.wakeStartMillis = System.currentTimeMillis()
            }
            // When AlarmRingingService.isRinging() reports true, the activity does not start a
            // second player of its own.
            if (!AlarmRingingService.isRinging()) {
                startRinging()
            }
        }
        // Ask for the camera permission up front.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The result arrives in cameraPermissionLauncher, which binds the camera on a grant or
            // sets cameraError on a denial.
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }

        setContent {
            // The loop below bumps tick once a second; because tick is read in the layout, each
            // bump recomposes it, so the clock and the PIN check are evaluated again.
            var tick by remember { mutableStateOf(0) }
            LaunchedEffect(Unit) {
                // The loop only ends when this composition is left, which cancels the
                // LaunchedEffect's coroutine.
                while (true) { kotlinx.coroutines.delay(1000); tick++ }
            }

            val escapeUsed = remember { mutableStateOf(true) }
            // A saved photo goes through handleDismiss: it is compared with the basin reference,
            // saved as the reference, or accepted for the test or the real wake.
            LaunchedEffect(photoFile) {
                // The effect also restarts when photoFile is reset to null; this return keeps that
                // run from dismissing anything.
                if (photoFile == null) return@LaunchedEffect
                handleDismiss(store, escapeUsed)
            }

            MaterialTheme {
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black)
                        .padding(0.dp)
                ) {
                    AndroidView(
                        modifier = Modifier.fillMaxSize(),
                        factory = { context ->
                            PreviewView(context).also {
                                // previewView is stored before binding so the permission callback
                                // can reuse it; the factory runs once per AndroidView, so
                                // recompositions do not bind again.
                                previewView = it
                                bindCamera(it, front = true)
                            }
                        },
                    )

                    // Scrim overlays so the text reads
                    androidx.compose.foundation.layout.Box(
                        modifier = Modifier.fillMaxSize().background(if (setReferenceMode) Color.Black.copy(alpha = 0.4f) else Color.Transparent)
                    )

                    Column(
                        modifier = Modifier.fillMaxSize().padding(0.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Spacer(modifier = Modifier.height(16.dp))

                        // The header text and colour depend on the mode: set-reference uses
                        // primaryContainer, test uses secondaryContainer, and a real wake uses
                        // errorContainer.
                        if (setReferenceMode) {
                            ElevatedCard(
                                modifier = Modifier.padding(horizontal = 20.dp),
                                colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.9f))
                            ) {
                                Text("🔴 রেফারেন্স ছবি তুলছো",
                                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.Bold),
                                    modifier = Modifier.padding(16.dp))
                            }
                        } else if (testMode) {
                            ElevatedCard(
                                modifier = Modifier.padding(horizontal = 20.dp),
                                colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.9f))
                            ) {
                                Text("🧪 পরীক্ষা মোড (অ্যালার্ম বাজছে না)",
                                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.Bold),
                                    modifier = Modifier.padding(16.dp))
                            }
                        } else {
                            ElevatedCard(
                                modifier = Modifier.padding(horizontal = 20.dp),
                                colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.9f))
                            ) {
                                Text("⏰ অ্যালার্ম! ওঠো — সামনের ক্যামেরায় ছবি তুলে প্রমাণ দাও",
                                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.Bold),
                                    modifier = Modifier.padding(16.dp))
                            }
                        }

                        // Shown in every mode whenever binding failed or the permission was
                        // denied.
                        cameraError?.let {
                            Text(it, color = Color.White, modifier = Modifier.padding(horizontal = 20.dp))
                        }

                        Spacer(modifier = Modifier.weight(1f))

                        // Clock face; tick changes every second, so the time is read again
                        val calendar = remember(tick) { java.util.Calendar.getInstance() }
                        // calendar is rebuilt only when tick changes, so all three fields come
                        // from the same instant; padStart turns a 7 into "07".
                        val displayHours = calendar.get(java.util.Calendar.HOUR_OF_DAY).toString().padStart(2, '0')
                        val displayMinutes = calendar.get(java.util.Calendar.MINUTE).toString().padStart(2, '0')
                        val displaySeconds = calendar.get(java.util.Calendar.SECOND).toString().padStart(2, '0')

                        Text(
                            text = "$displayHours:$displayMinutes:$displaySeconds",
                            style = MaterialTheme.typography.displayLarge.copy(
                                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                                color = Color.White,
                                shadow = androidx.compose.ui.graphics.Shadow(
                                    color = Color.Black.copy(alpha = 0.85f),
                                    blurRadius = 18f
                                )
                            ),
                            modifier = Modifier.padding(20.dp)
                        )

                        Spacer(modifier = Modifier.weight(1f))

                        // Bottom actions or inputs
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // Set-reference mode offers only the capture button, and its photo
                            // goes through the same photoFile and handleDismiss path as a proof
                            // photo.
                            if (setReferenceMode) {
                                Button(
                                    onClick = {
                                        takePhoto()
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp)
                                ) {
                                    Text("রেফারেন্স ছবি তুলি")
                                }
                            } else if (testMode) {
                                // Test mode takes the photo as a real wake does; closing stops no
                                // service and reschedules nothing.
                                Button(onClick = { takePhoto() }, modifier = Modifier.fillMaxWidth().height(56.dp)) {
                                    Text("ছবি তুলে প্রমাণ দাও", style = MaterialTheme.typography.titleMedium)
                                }
                                // Closing a test run here skips handleDismiss entirely.
                                TextButton(onClick = { finish() }) {
                                    Text("বন্ধ করো")
                                }
                            } else {
                                // Real capture button or PIN
                                Button(
                                    onClick = {
                                        takePhoto()
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(56.dp)
                                ) {
                                    Text("ছবি তুলে প্রমাণ দাও", style = MaterialTheme.typography.titleMedium)
                                }

                                // PIN fallback
                                if (store.epochRung() >= 3) {
                                    // The PIN button appears only once store.epochRung() returns 3
                                    // or more; the check runs again on each tick recomposition, so
                                    // the button can appear while the screen is already open.
                                    Spacer(modifier = Modifier.height(4.dp))
                                    TextButton(onClick = { PinAssessor.request(this@WakeAlarmActivity) }) {
                                        Text("PIN দাও")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Deprecated("Back does not stop the wake alarm; proof or the 15-minute PIN fallback does")
    override fun onBackPressed() {
        // In a real wake, super is not called, so Back only shows the toast and the screen stays
        // open.
        if (testMode || setReferenceMode) finish()
        else Toast.makeText(this, "অ্যালার্ম বন্ধ করতে ছবি তোলো, অথবা ১৫ মিনিট পর PIN দাও।", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // Release the player on every teardown; after a config change (rotation) the new
        // instance's onCreate starts ringing again.
        try { player?.stop(); player?.release() } catch (_: Exception) {}
        player = null
        super.onDestroy()
    }
}
