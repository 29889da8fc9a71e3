/*
 * Decodes the image at uri into a Drawable no taller than h pixels, or returns null if decoding
 * throws.
 */
package helium314.keyboard.latin.gif

import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable

internal fun GifPickerView.GifAdapter.decodeScaledDrawable(uri: android.net.Uri, h: Int): Drawable? = try {
    val source = ImageDecoder.createSource(context.contentResolver, uri)
    // downscale images taller than h, keeping the aspect ratio
    ImageDecoder.decodeDrawable(source) { decoder, info, _ ->
        if (info.size.height > h)
            // For example, 400x300 with h 150 becomes 200x150, and integer division rounds the
            // width down.
            decoder.setTargetSize(info.size.width * h / info.size.height, h)
    }
} catch (e: Exception) { null }
