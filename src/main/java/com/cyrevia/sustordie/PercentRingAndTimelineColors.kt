/*
 * Maps task kinds and timetable rows to theme colors, and draws an animated percentage ring. The
 * three timeline functions test the same conditions in the same order: prayer first, then the two
 * tag prefixes. This keeps a row's dot, chip background and chip text consistent, and prayer wins
 * even when the tag also matches.
 */
package com.cyrevia.sustordie

import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Kinds are matched exactly and case-sensitively; anything else falls back to SustText2.
 */
fun taskDotColor(kind: String): Color = when(kind) { "book" -> SustIndigo; "qb" -> SustPurple; "english" -> SustSuccess; "exam" -> SustWarning; "class" -> SustGoldLight; else -> SustText2 }

fun timelineDotColor(row: TimetableRow): Color = when { row.isPrayer -> SustGoldLight; row.tag.startsWith("পরীক্ষা") -> SustIndigo; row.tag.startsWith("বিরতি") -> SustLightBlue; else -> SustText2 }

/**
 * These are ARGB longs, so the 0x33 or 0x14 leading byte makes each chip background translucent.
 */
fun timelineChipBg(row: TimetableRow): Color = when { row.isPrayer -> Color(0x33F5D78A); row.tag.startsWith("পরীক্ষা") -> Color(0x336C8CFF); row.tag.startsWith("বিরতি") -> Color(0x338AB4FF); else -> Color(0x14FFFFFF) }

fun timelineChipText(row: TimetableRow): Color = when { row.isPrayer -> SustGoldLight; row.tag.startsWith("পরীক্ষা") -> SustIndigo; row.tag.startsWith("বিরতি") -> SustLightBlue; else -> SustMuted }

@Composable
fun PercentRing(percent: Int, modifier: Modifier = Modifier) {
    // Each new percent is tweened over 600 ms, and the arc and label both read this value so they
    // move together.
    val animatedPercent by animateIntAsState(targetValue = percent, animationSpec = tween(600), label = "percent")
    Box(modifier = modifier.size(112.dp), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Strokes are centered on the path, so insetting the oval by half the stroke keeps the
            // round-capped ring inside the canvas.
            val stroke = 18f
            // Background track, then the progress arc starting at the top
            drawArc(SustDivider, -90f, 360f, false, Offset(stroke / 2, stroke / 2), Size(size.width - stroke, size.height - stroke), style = Stroke(width = stroke, cap = StrokeCap.Round))
            val brush = Brush.sweepGradient(listOf(SustGoldLight, SustGold, SustWarning))
            // Percent is scaled to degrees (75 gives 270°) and is not clamped, so values outside
            // 0..100 pass straight through.
            drawArc(brush, -90f, animatedPercent * 360f / 100f, false, Offset(stroke / 2, stroke / 2), Size(size.width - stroke, size.height - stroke), style = Stroke(width = stroke, cap = StrokeCap.Round))
        }
        Text(text = "$animatedPercent%", color = SustText, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
    }
}
