/*
 * Composable label that names the currently active camera, front or back, and recomposes whenever
 * the shared frontCamera state flips.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class CameraButtonLabel(private val frontCamera: MutableState<Boolean>) {
    @Composable
    fun RowScope.invoke() {
        Text(
            if (frontCamera.value) "ক্যামেরা ঘুরাও — এখন সামনের ক্যামেরা" else "ক্যামেরা ঘুরাও — এখন পেছনের ক্যামেরা"
        )
    }
}
