/*
 * Shows a full-screen notice when a blocked app is opened during Focus Mode. It reads the blocked
 * package name from the launching intent and turns it into a readable app label. It then lists the
 * apps Focus Mode still permits, taken from focusAllowedDisplayNames. From here the user can go
 * back to MainActivity, open the dialer on 999, or save a two-hour pause to Store and close the
 * screen. The back press goes to MainActivity with the same flags as the first button.
 */
package com.cyrevia.sustordie

import android.content.Intent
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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class BlockActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the extra is missing, a fixed Bengali placeholder becomes pkg. getApplicationInfo
        // then fails on it, and the catch below shows that placeholder as the name.
        val pkg = intent.getStringExtra("blocked_package")
            ?: "এই অ্যাপ"
        // Any lookup failure, such as a package that is not installed, falls back to showing the
        // raw package string.
        val appName = try {
            packageManager.getApplicationLabel(
                packageManager.getApplicationInfo(pkg, 0)
            ).toString()
        } catch (_: Exception) { pkg }

        setContent {
            SustOrDieTheme {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        "ব্লক করা হয়েছে",
                        fontSize = 24.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "Focus Mode চালু আছে। \"$appName\" এখন খোলা যাবে না।",
                        fontSize = 17.sp
                    )
                    // A new Store is built inside the composable body, so the allowed list is read
                    // again on every recomposition of this content.
                    val allowed = focusAllowedDisplayNames(this@BlockActivity, Store(this@BlockActivity))
                    // The extra Chrome note appears only when one of the allowed display names is
                    // exactly "Chrome". This is a list membership check, not a substring match.
                    val chromeHint = if ("Chrome" in allowed) {
                        " Chrome ক্লাসের জন্য খোলা থাকে, তাই Chrome-এর ভেতরের ওয়েবসাইট ব্লক করা যাবে না।"
                    } else ""
                    Text(
                        "চলবে শুধু ${allowed.joinToString(", ")}। ইনকামিং কল আর জরুরি কল ৯৯৯ সবসময় চলবে।$chromeHint",
                        color = SustText2,
                        fontSize = 15.sp
                    )
                    Spacer(Modifier.height(20.dp))
                    // NEW_TASK with CLEAR_TOP brings MainActivity forward and removes activities
                    // above it in its task. finish() then drops this screen so it does not stay
                    // behind.
                    Button(
                        onClick = {
                            val i = Intent(this@BlockActivity, MainActivity::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(i)
                            finish()
                        }
                    ) { Text("প্রস্তুতিতে ফিরে যাও") }
                    Spacer(Modifier.height(10.dp))
                    OutlinedButton(
                        onClick = {
                            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:999")))
                        }
                    ) { Text("জরুরি 999 ডায়াল") }
                    Spacer(Modifier.height(10.dp))
                    OutlinedButton(
                        onClick = {
                            Store(this@BlockActivity)
                                .pausedUntilMillis = System.currentTimeMillis() + 2 * 60 * 60 * 1000L
                            finish()
                        }
                    ) { Text("২ ঘণ্টার জন্য বিরতি নাও") }
                    Text(
                        "Pause শেষ হলে Focus নিজে থেকে আবার চালু হবে।",
                        color = SustMuted,
                        fontSize = 13.sp
                    )
                }
            }
        }
    }

    @Deprecated("Back during Focus returns to the app instead of the blocked app")
    override fun onBackPressed() {
        // Same navigation as the return button, so back leads to MainActivity.
        val i = Intent(this, MainActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(i)
        finish()
    }
}
