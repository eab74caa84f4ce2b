/*
 * Locates the basin reference photo in app-private storage and scores how closely a new photo
 * matches it. Both images are decoded and shrunk to 32×32. Each pixel becomes luminance-weighted
 * gray, and the mean absolute gray difference becomes a 0–100 score. A failed decode or any
 * exception gives null.
 */
package com.cyrevia.sustordie

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.File
import kotlin.math.abs

// ── Helpers ──

fun basinReferenceFile(context: Context): File =
    File(context.filesDir, "basin-reference.jpg")

/**
 * Compare current photo with saved basin reference.
 *
 * @return match percentage (0-100), or null if comparison failed
 */
fun basinMatchPercent(refFile: File, photoFile: File): Int? {
    return try {
        val refBmp = BitmapFactory.decodeFile(refFile.absolutePath) ?: return null
        val curBmp = BitmapFactory.decodeFile(photoFile.absolutePath) ?: return null

        // Scaling both images to the same small grid makes photos of any resolution comparable
        // pixel by pixel; aspect ratio is not preserved.
        val size = 32
        val refSmall = Bitmap.createScaledBitmap(refBmp, size, size, true)
        val curSmall = Bitmap.createScaledBitmap(curBmp, size, size, true)

        var totalDiff = 0L
        for (y in 0 until size) {
            for (x in 0 until size) {
                val px1 = refSmall.getPixel(x, y)
                val px2 = curSmall.getPixel(x, y)
                // The weights sum to 1000, so gray stays in 0..255; pure red 255 gives 76245/1000
                // = 76.
                val gray1 = (Color.red(px1) * 299 + Color.green(px1) * 587 + Color.blue(px1) * 114) / 1000
                val gray2 = (Color.red(px2) * 299 + Color.green(px2) * 587 + Color.blue(px2) * 114) / 1000
                totalDiff += abs(gray1 - gray2)
            }
        }
        // Integer division truncates. For example, totalDiff 20480 gives avgDiff 20, then
        // 20*100/255 = 7, so the score is 93.
        val avgDiff = totalDiff / (size * size)
        // Max grayscale diff is 255
        ((100 - (avgDiff * 100 / 255)).toInt()).coerceIn(0, 100)
    } catch (e: Exception) {
        null
    }
}
