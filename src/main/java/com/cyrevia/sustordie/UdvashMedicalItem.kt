/*
 * Emits a fixed heading, then each medical English week's label in bold with its English text
 * beneath, with 12 dp of space above and 24 dp below. No container wraps these children, so they
 * are placed straight into whatever layout calls invoke.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class UdvashMedicalItem(private val udvash: UdvashData) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(12.dp))
            Text("Medical Weekly Exam — English (Week 07–10)", fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
            // Weeks appear in list order; an empty list leaves only the heading between the
            // spacers.
            udvash.medicalEnglish.forEach { w ->
                Text(w.week, modifier = Modifier.padding(top = 8.dp), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(w.english, fontSize = 14.sp)
            }
            Spacer(Modifier.height(24.dp))
        }

}
