/*
 * Defines the app's dark palette, shared gradient brushes and a composable theme wrapper.
 * SustOrDieTheme maps the palette into a Material 3 dark color scheme and sets text sizes and
 * rounded shapes. It then draws a full-screen navy gradient with a band at the top, and places the
 * content above both. The content sits in a transparent Surface, so the backdrop shows through
 * while text defaults to SustText.
 */
package com.cyrevia.sustordie

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Surface
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Base palette. The color scheme below refers to these values, so editing one changes every role
 * that uses it.
 */
val SustNavy = Color(0xFF0B1020)
val SustNavy2 = Color(0xFF111A33)
val SustCard = Color(0xFF151E38)
val SustCardElev = Color(0xFF1B2647)
val SustGold = Color(0xFFD4A94F)
val SustGoldLight = Color(0xFFF5D78A)
val SustText = Color(0xFFF3F5FA)
val SustText2 = Color(0xFF9AA6C4)
val SustMuted = Color(0xFF6B7794)
val SustDivider = Color(0xFF2E3A5C)
val SustSuccess = Color(0xFF4ADE80)
val SustWarning = Color(0xFFFBBF24)
val SustError = Color(0xFFF08080)

val SustIndigo = Color(0xFF6C8CFF)
val SustLightBlue = Color(0xFF8AB4FF)
val SustPurple = Color(0xFFC084FC)
val SustPurpleCard = Color(0xFF2E2456)
/**
 * Hairline card border of 1 dp in white at 6% alpha, so it only lightens whatever color lies
 * beneath it.
 */
val SustCardBorder = BorderStroke(1.dp, Color.White.copy(alpha = 0.06f))

/**
 * The brushes are built once at top level and shared. The gold brush runs left to right; the card
 * and background brushes run top to bottom.
 */
val SustGoldGradient = Brush.horizontalGradient(listOf(SustGoldLight, SustGold))
val SustCardGradient = Brush.verticalGradient(listOf(SustCard, SustCardElev))
val SustBackgroundGradient = Brush.verticalGradient(listOf(SustNavy, SustNavy2))

@Composable
fun SustOrDieTheme(content: @Composable () -> Unit) {
    // Several container roles share SustCardElev, so containers look the same and differ only in
    // their on-colors.
    val colors = darkColorScheme(
        primary = SustGold,
        onPrimary = SustNavy,
        primaryContainer = SustCardElev,
        onPrimaryContainer = SustGoldLight,
        secondary = SustIndigo,
        onSecondary = SustText,
        secondaryContainer = SustCardElev,
        onSecondaryContainer = SustIndigo,
        tertiary = SustGoldLight,
        onTertiary = SustNavy,
        tertiaryContainer = SustCardElev,
        onTertiaryContainer = SustGoldLight,
        background = SustNavy,
        onBackground = SustText,
        surface = SustCard,
        onSurface = SustText,
        surfaceVariant = SustCardElev,
        onSurfaceVariant = SustText2,
        surfaceTint = SustGold,
        error = SustError,
        onError = SustNavy,
        errorContainer = SustCardElev,
        onErrorContainer = SustError,
        outline = SustDivider,
        outlineVariant = SustDivider,
    )

    // Each style sets its own color. Roles not listed here keep the Material defaults.
    val typography = Typography(
        titleLarge = TextStyle(fontSize = 20.sp, lineHeight = 28.sp, color = SustText),
        titleMedium = TextStyle(fontSize = 17.sp, lineHeight = 25.sp, color = SustText),
        bodyLarge = TextStyle(fontSize = 16.sp, lineHeight = 26.sp, color = SustText),
        bodyMedium = TextStyle(fontSize = 15.sp, lineHeight = 24.sp, color = SustText),
        bodySmall = TextStyle(fontSize = 13.sp, lineHeight = 20.sp, color = SustText2),
        labelLarge = TextStyle(fontSize = 14.sp, lineHeight = 20.sp, color = SustText),
    )

    // Corner radii grow by 2 dp at each size step.
    val shapes = Shapes(
        small = RoundedCornerShape(20.dp),
        medium = RoundedCornerShape(22.dp),
        large = RoundedCornerShape(24.dp),
    )

    MaterialTheme(colorScheme = colors, shapes = shapes, typography = typography) {
        // Children of a Box stack in order, so the base gradient, then the band, then the Surface
        // are drawn from bottom to top.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(SustBackgroundGradient),
            contentAlignment = Alignment.TopStart,
        ) {
            // This full-width band is only 260 dp tall. It tints the top of the screen and fades
            // to transparent over the base gradient.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(260.dp)
                    .background(Brush.verticalGradient(listOf(Color(0x1AF5D78A), Color.Transparent))),
            )

            // The Surface is transparent and has zero elevation, so no tonal overlay or shadow
            // covers the gradients. It still passes SustText to the content as the default content
            // color.
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = Color.Transparent,
                contentColor = SustText,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
                content = content,
            )
        }
    }
}
