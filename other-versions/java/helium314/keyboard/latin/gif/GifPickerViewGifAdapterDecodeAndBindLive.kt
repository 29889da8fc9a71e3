package helium314.keyboard.latin.gif

import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.RecyclerView

import coil.dispose

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Decode off the main thread, then show the animated drawable on the holder
// if it still belongs to the live item.
internal suspend fun GifPickerView.GifAdapter.decodeAndBindLive(uri: android.net.Uri, itemId: String, holder: GifPickerView.GifAdapter.VH) {
    // The decode runs on the caller's dispatcher; any Exception becomes null instead of
    // propagating.
    val drawable = try {
        ImageDecoder.decodeDrawable(ImageDecoder.createSource(context.contentResolver, uri))
    } catch (e: Exception) { null }
    // Views may only be touched on the main thread.
    withContext(Dispatchers.Main) {
        val iv = holder.imageView
        // Still the animated cell AND still bound (RecyclerView may have
        // toggled off or recycled the holder while we decoded off-main)?
        if (liveItemId == itemId &&
            holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
            iv.dispose()  // cancel any in-flight static preview so it can't overwrite us
            when (drawable) {
                is AnimatedImageDrawable -> {
                    iv.setImageDrawable(drawable)
                    // Loop forever, ignoring the repeat count stored in the file.
                    drawable.repeatCount = AnimatedImageDrawable.REPEAT_INFINITE
                    drawable.start()
                }
                is Drawable -> iv.setImageDrawable(drawable)
                else -> { /* decode failed — keep showing the static preview */ }
            }
        }
    }
}
