/*
 * Shows whether a basin reference photo exists, with a button to set it. Presence is judged only
 * by whether basin-reference.jpg exists in the app's private filesDir. That check is cached with
 * remember and redone each time the lifecycle state changes. The cached result picks the status
 * text and is passed to ReferenceButtonLabel.
 */
package com.cyrevia.sustordie

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import java.io.File

@Composable
fun ColumnScope.BasinReferenceContent(context: Context) {
    Column(Modifier.padding(12.dp)) {
        Text("বেসিনের রেফারেন্স ছবি", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // exists() is not Compose state: it is read again whenever the screen comes back (resumes),
        // e.g. from taking the reference photo.
        val resumed by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
        // Building the File object does no disk I/O. Only exists() touches the disk.
        val referenceFile = File(context.filesDir, "basin-reference.jpg")
        // Keying on the lifecycle state means a file created or deleted while the state stays
        // unchanged is not noticed until the next state change.
        val hasReference  = remember(resumed) { referenceFile.exists() }

        Text(
            text = if (hasReference)
                "সেট করা আছে ✓ — আসল ০৫:৪৫ অ্যালার্মে শুধু এই বেসিনের ছবি মিললেই বন্ধ হবে, না মিললে বাজতেই থাকবে।"
                else "সেট করা নেই — এখনো যেকোনো ছবিতেই অ্যালার্ম বন্ধ হবে।",
            color = SustText2, fontSize = 13.sp
        )
        Spacer(Modifier.height(6.dp))
        // setReferenceAction(context) runs during composition, and the lambda it returns becomes
        // onClick.
        Button(onClick = setReferenceAction(context)) { ReferenceButtonLabel(hasReference) }
        Text(
            text = "বেসিনের সামনে গিয়ে এই অ্যাপের ক্যামেরাতেই ছবি তুলতে হবে। রেফারেন্স ছবি শুধু এই ফোনেই থাকবে — আমাকে পাঠাতে হবে না, GitHub-এও যাবে না।",
            color = SustText2, fontSize = 12.sp
        )
        Text(
            text = "আলো/কোণ একটু এদিক-ওদিক হলেও মিলবে (মিল ৮২% হলেই যথেষ্ট), আর ১৫ মিনিট পর PIN ফলব্যাক তো আছেই।",
            color = SustText2, fontSize = 12.sp
        )
    }
}
