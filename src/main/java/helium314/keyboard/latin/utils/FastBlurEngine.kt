/*
 * Makes a small blurred copy of a bitmap: it halves the image until it is near a 200-pixel
 * thumbnail, scales it to exact size, then applies two box-blur passes. Each pass blurs packed
 * ARGB pixels along rows, then columns, using running per-channel sums so per-pixel cost does not
 * grow with the radius. Intermediate bitmaps are recycled; the caller's bitmap never is.
 */
package helium314.keyboard.latin.utils

import android.graphics.Bitmap

/**
 * Lightweight blur engine using a fast multi-pass box blur.
 */
object FastBlurEngine {

    /**
     * Returns the input itself when it has no pixels.
     */
    fun generateBlurredThumbnail(source: Bitmap, radius: Int): Bitmap {
        val width = source.width
        val height = source.height
        if (width <= 0 || height <= 0) return source

        // 1. Downscale to a thumbnail of at most 200px on the longer side
        val maxDimension = 200f
        // Example: 1000x500 gives scale 0.2 and a 200x100 thumbnail; the floor of 1 stops thin
        // images from reaching zero size.
        val scale = maxDimension / maxOf(width, height).coerceAtLeast(1)
        val thumbWidth = maxOf(1, (width * scale).toInt())
        val thumbHeight = maxOf(1, (height * scale).toInt())

        var currentBitmap = source
        
        // Halve repeatedly while the image is still more than twice the target size
        while (currentBitmap.width > thumbWidth * 2 && currentBitmap.height > thumbHeight * 2) {
            // For 1000x500 the steps are 500x250, then 250x125, where 250 no longer exceeds 400.
            val nextBitmap = Bitmap.createScaledBitmap(
                currentBitmap,
                currentBitmap.width / 2,
                currentBitmap.height / 2,
                true
            )
            // Only intermediates are freed.
            if (currentBitmap != source) {
                currentBitmap.recycle()
            }
            currentBitmap = nextBitmap
        }

        val scaled = Bitmap.createScaledBitmap(currentBitmap, thumbWidth, thumbHeight, true)

        // 2. Perform gaussian-like blur using 2-pass box blur
        var result = scaled
        // Radius is clamped to 1..15; repeated box blur passes approximate a smooth Gaussian blur.
        val passes = 2
        // Radius 0 becomes 1 and 40 becomes 15, so each direction averages 3 to 31 samples.
        val boxRadius = radius.coerceIn(1, 15)

        for (pass in 0 until passes) {
            val blurred = applyBoxBlur(result, boxRadius)
            // The first pass reads scaled, which is freed after the loop; the second pass frees
            // the first pass's output.
            if (result != scaled && result != source) {
                result.recycle()
            }
            result = blurred
        }

        if (scaled != result && scaled != source) {
            scaled.recycle()
        }

        return result
    }

    /**
     * Always returns a new ARGB_8888 bitmap; alpha is averaged like the colour channels.
     */
    private fun applyBoxBlur(source: Bitmap, radius: Int): Bitmap {
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)

        val bluredPixels = IntArray(w * h)
        // Each sum covers 2r+1 samples, e.g. 7 for radius 3; the truncated average is at most 255,
        // so the shifts cannot spill across channels.
        val normalizationFactor = radius * 2 + 1

        // Horizontal blur
        for (y in 0 until h) {
            val rowOffset = y * w
            // Seeds the window for x = 0 over indices -r..r, with positions left of the edge
            // repeating the first pixel.
            var a = (pixels[rowOffset] ushr 24 and 0xFF) * radius
            var r = (pixels[rowOffset] ushr 16 and 0xFF) * radius
            var g = (pixels[rowOffset] ushr 8 and 0xFF) * radius
            var b = (pixels[rowOffset] and 0xFF) * radius

            // Indices past the end clamp to the last pixel, so rows shorter than the radius stay
            // in bounds.
            for (i in 0..radius) {
                val p = pixels[rowOffset + i.coerceAtMost(w - 1)]
                a += (p ushr 24) and 0xFF
                r += (p ushr 16) and 0xFF
                g += (p ushr 8) and 0xFF
                b += p and 0xFF
            }

            for (x in 0 until w) {
                bluredPixels[rowOffset + x] = (a / normalizationFactor shl 24) or
                        (r / normalizationFactor shl 16) or
                        (g / normalizationFactor shl 8) or
                        (b / normalizationFactor)

                // Drops index x-r and adds x+r+1, both clamped, so the sums then cover
                // x+1-r..x+1+r.
                val oldIdx = x - radius
                val old = pixels[rowOffset + oldIdx.coerceAtLeast(0)]
                val newIdx = x + radius + 1
                val new = pixels[rowOffset + newIdx.coerceAtMost(w - 1)]

                a += ((new ushr 24) and 0xFF) - ((old ushr 24) and 0xFF)
                r += ((new ushr 16) and 0xFF) - ((old ushr 16) and 0xFF)
                g += ((new ushr 8) and 0xFF) - ((old ushr 8) and 0xFF)
                b += (new and 0xFF) - (old and 0xFF)
            }
        }

        // Vertical blur
        val finalPixels = IntArray(w * h)
        // The same sliding window runs down each column, reading from the row-blurred buffer.
        for (x in 0 until w) {
            var a = (bluredPixels[x] ushr 24 and 0xFF) * radius
            var r = (bluredPixels[x] ushr 16 and 0xFF) * radius
            var g = (bluredPixels[x] ushr 8 and 0xFF) * radius
            var b = (bluredPixels[x] and 0xFF) * radius

            for (i in 0..radius) {
                val p = bluredPixels[i.coerceAtMost(h - 1) * w + x]
                a += (p ushr 24) and 0xFF
                r += (p ushr 16) and 0xFF
                g += (p ushr 8) and 0xFF
                b += p and 0xFF
            }

            for (y in 0 until h) {
                finalPixels[y * w + x] = (a / normalizationFactor shl 24) or
                        (r / normalizationFactor shl 16) or
                        (g / normalizationFactor shl 8) or
                        (b / normalizationFactor)

                val oldIdx = y - radius
                val old = bluredPixels[oldIdx.coerceAtLeast(0) * w + x]
                val newIdx = y + radius + 1
                val new = bluredPixels[newIdx.coerceAtMost(h - 1) * w + x]

                a += ((new ushr 24) and 0xFF) - ((old ushr 24) and 0xFF)
                r += ((new ushr 16) and 0xFF) - ((old ushr 16) and 0xFF)
                g += ((new ushr 8) and 0xFF) - ((old ushr 8) and 0xFF)
                b += (new and 0xFF) - (old and 0xFF)
            }
        }

        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(finalPixels, 0, w, 0, 0, w, h)
        return result
    }
}
