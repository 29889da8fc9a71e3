/*
 * Serves as the one-shot Binder callback for a single GIF fetch. Only events tagged with its own
 * request id reach the deferred, and any descriptor that cannot be handed over is closed here.
 */
package helium314.keyboard.latin.gif

import android.os.ParcelFileDescriptor

import com.leanbitlab.leantype.gif.GifItem
import com.leanbitlab.leantype.gif.IGifCallback

import kotlinx.coroutines.CompletableDeferred

/** Completes [deferred] with the fetched descriptor and its MIME type, or with a [PluginException]. */
internal class GifPickerOnGifClickedResultCallback(
    private val id: Int,
    private val deferred: CompletableDeferred<Pair<ParcelFileDescriptor, String>>,
) : IGifCallback.Stub() {
    override fun onItems(requestId: Int, items: List<GifItem>, cursor: String?) {}

    override fun onError(requestId: Int, code: Int, message: String?) {
        if (requestId == id) deferred.completeExceptionally(PluginException(code, message.orEmpty()))
    }

    override fun onFetched(
        requestId: Int,
        file: ParcelFileDescriptor?,
        mime: String?,
        width: Int,
        height: Int,
    ) {
        if (requestId == id && file != null) {
            // complete returns false once the deferred has already finished, for example after a
            // timeout cancelled it.
            if (!deferred.complete(file to (mime ?: "image/gif"))) {
                runCatching { file.close() } // deferred was already completed, nobody takes this descriptor
            }
        } else {
            // Descriptors for other requests are closed rather than passed on.
            runCatching { file?.close() }
        }
    }
}
