/*
 * Renders the photo step of the wake-alarm screen, reading its state straight from
 * WakeAlarmActivity (photoFile, cameraBound, cameraError, setReferenceMode, testMode). With no
 * photo it shows camera controls and any camera error. Once a photo exists it is scored against
 * the stored basin reference. A low score blocks with a retake button; otherwise a confirm button
 * appears. The confirm behaviour depends on the mode: reference mode saves the photo, test mode
 * just finishes, and a real alarm records the wake time in Store before stopping.
 */
package com.cyrevia.sustordie

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlin.io.copyTo

@Composable
fun CardContent(
    activity: WakeAlarmActivity,
    frontCamera: MutableState<Boolean>,
    store: Store,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // Whether activity.photoFile is null picks the whole branch: capture controls before a
        // photo exists, the comparison result after.
        if (activity.photoFile == null) {
            // No photo yet: camera controls
            OutlinedButton(
                onClick = {
                    activity.cameraError = null
                    CaptureOrRequestAction(activity)()
                },
                colors = ButtonDefaults.outlinedButtonColors(contentColor = SustGoldLight),
            ) {
                Text(
                    text = if (frontCamera.value) "সেলফি কর" else "পেছনের ক্যামেরায় ছবি কর",
                    modifier = Modifier.padding(vertical = 4.dp),
                )
            }
            Spacer(Modifier.height(8.dp))

            // Enabled only once the camera is bound
            Button(
                onClick = { activity.takePhoto() },
                enabled = activity.cameraBound,
            ) {
                Text("ছবি তোলো")
            }

            // Shown only while the camera is not bound
            if (!activity.cameraBound) {
                TextButton(
                    onClick = { BindCameraAction(activity)() },
                ) {
                    Text("ক্যামেরা সেটআপ (ব্যাক ক্যামেরা দরকার)")
                }
            }

            val camErr = activity.cameraError
            if (camErr != null) {
                Text(camErr, color = SustError, fontSize = 14.sp)
            }
        } else {
            // Photo captured — compare with reference or just continue
            val refFile = basinReferenceFile(activity)
            val photo = activity.photoFile
            // Keyed on the photo file, so the two bitmaps are decoded and compared only when the
            // photo changes, not on every recomposition.
            val matchPercent = remember(photo) {
                if (refFile.exists()) {
                    basinMatchPercent(refFile, activity.photoFile!!)
                } else null
            }

            if (matchPercent != null) {
                Text(
                    text = "বেসিনের ছবি মিল: $matchPercent%",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Match check — reference must exist to block
            if (matchPercent != null && matchPercent < 82) {
                Text(
                    text = "বেসিনের ছবি মিলছে না — আবার বেসিনের সামনে গিয়ে ছবি তোলো। অ্যালার্ম বাজতেই থাকবে।",
                    color = SustError,
                    fontSize = 14.sp,
                )
                Spacer(Modifier.height(8.dp))
                OutlinedButton(onClick = { ClearPhotoFileAction(activity)() }) {
                    Text("আবার ছবি তোলো")
                }
            } else {
                Button(
                    onClick = {
                        if (activity.setReferenceMode) {
                            // Save this photo as reference
                            try {
                                activity.photoFile!!.copyTo(refFile, overwrite = true)
                                Toast.makeText(activity, "বেসিনের রেফারেন্স সেট হয়েছে।", Toast.LENGTH_SHORT).show()
                            } catch (e: Exception) {
                                Toast.makeText(activity, "রেফারেন্স রাখা যায়নি, আবার চেষ্টা করো।", Toast.LENGTH_SHORT).show()
                                // On a failed copy the screen stays open so the user can try
                                // again, and finish() is skipped.
                                return@Button
                            }
                            activity.finish()
                        } else if (activity.testMode) {
                            activity.finish()
                        } else {
                            // Only a real alarm stores the current time as wake proof, and it does
                            // so before stopAll().
                            store.wakeProofMillis = System.currentTimeMillis()
                            activity.stopAll()
                        }
                    },
                ) {
                    Text(
                        when {
                            activity.setReferenceMode -> "এই ছবিটাই রেফারেন্স হিসেবে রাখো"
                            activity.testMode -> "পরীক্ষা ঠিক আছে — ফিরে যাও"
                            else -> "ছবি ঠিক আছে — অ্যালার্ম বন্ধ করো"
                        },
                    )
                }
            }
        }
    }
}
