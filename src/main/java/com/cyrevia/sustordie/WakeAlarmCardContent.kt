/*
 * Draws the wake-alarm card's text as a padded column, choosing its banners from two activity
 * flags. Reference-setting mode takes precedence over test mode. A reference-status line appears
 * only outside reference mode and depends on whether the basin reference file exists. The alarm
 * heading and instructions follow in every mode.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class WakeAlarmCardContent(private val activity: WakeAlarmActivity) {
    @Composable
    fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(12.dp)) {
            // Checked first, so when both flags are true only the reference-setting banner
            // appears.
            if (activity.setReferenceMode) {
                Text(
                    "বেসিনের রেফারেন্স সেট করো — বেসিনের সামনে গিয়ে ছবি তোলো। " +
                        "এই ছবিটাই পরে আসল অ্যালার্মে মিলিয়ে দেখা হবে। ছবি শুধু এই ফোনেই থাকবে, " +
                        "কোথাও যাবে না।",
                    color = SustGold, fontSize = 15.sp, fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
            } else if (activity.testMode) {
                Text(
                    "পরীক্ষা মোড — এটা আসল ০৫:৪৫ অ্যালার্ম নয়, সময় বদলাবে না, আসল রিংও বন্ধ হবে না।",
                    color = SustGold, fontSize = 15.sp, fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
            }
            // Hidden while the reference is being set, whatever the file's state.
            if (!activity.setReferenceMode) {
                val referenceExists =
                    remember { basinReferenceFile(activity).exists() }
                if (referenceExists) {
                    Text(
                        "বেসিনের রেফারেন্স সেট করা আছে — রেফারেন্স ছবির সঙ্গে মিললেই অ্যালার্ম বন্ধ হবে, না মিললে বাজতেই থাকবে।",
                        color = SustGoldLight, fontSize = 14.sp
                    )
                } else {
                    // The message says that, with no reference, any photo will dismiss the alarm.
                    Text(
                        "বেসিনের রেফারেন্স এখনো সেট করা নেই — এখনো যেকোনো ছবিতেই বন্ধ হবে। অ্যালার্ম ট্যাবে গিয়ে বেসিনের রেফারেন্স সেট করো।",
                        color = SustText2, fontSize = 14.sp
                    )
                }
            }
            // The heading and instructions below are shown in all modes.
            Text(
                "ঘুম থেকে ওঠার সময়! (০৫:৪৫)",
                fontSize = 22.sp, fontWeight = FontWeight.ExtraBold
            )
            Text(
                "দিন শুরু ০৬:০০। অ্যালার্ম বন্ধ করতে বেসিনে গিয়ে নিচের ক্যামেরা দিয়ে ছবি তোলো, তারপর নিশ্চিত করো।",
                fontSize = 16.sp
            )
            Text(
                "ছবি শুধু এই ফোনেই থাকবে, কোথাও যাবে না। আলাদা Camera অ্যাপ খোলা হয় না — ক্যামেরা এই অ্যাপের ভেতরেই।",
                color = SustText2, fontSize = 14.sp
            )
        }
    }
}
