package helium314.keyboard.latin.gif

import android.os.ParcelFileDescriptor
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.Toast

import com.leanbitlab.leantype.R
import com.leanbitlab.leantype.gif.GifItem

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout

/**
 * Fetches the clicked GIF from the plugin and commits it to the editor,
 * as long as the picker is still open for the same session.
 */
internal suspend fun GifPickerView.gifPickerInsert(
    capturedSession: Long,
    ic: InputConnection,
    ei: EditorInfo,
    item: GifItem,
) {
    // Every exit, including the early returns, reaches the finally block that releases this hold.
    manager.acquire("insert")
    try {
        // A fresh id per fetch lets the callback discard results that belong to other requests.
        val id = manager.reqId.getAndIncrement()
        val deferred = CompletableDeferred<Pair<ParcelFileDescriptor, String>>()
        // This timeout only covers sending the request; the fetched file arrives later through
        // deferred, which gets its own 12 s wait.
        val required = manager.call(12_000L) { engine ->
            engine.fetchGif(id, item, GifPickerOnGifClickedResultCallback(id, deferred))
        }
        if (required.isFailure) {
            Toast.makeText(
                context.applicationContext,
                failureMessage(required.exceptionOrNull() ?: Exception()),
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        val (file, mime) = try {
            withTimeout(12_000L) { deferred.await() }
        } catch (e: PluginException) {
            // the plugin reported an error for this fetch
            Toast.makeText(context.applicationContext, failureMessage(e), Toast.LENGTH_SHORT).show()
            return
        } catch (_: Exception) {
            // timed out: a late result is closed by the callback, and the plugin is asked to
            // cancel the request
            deferred.cancel()
            runCatching { manager.call(3_000L) { engine -> engine.cancel(id) } }
            Toast.makeText(
                context.applicationContext,
                context.getString(R.string.gif_error_timeout),
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        // Without a session provider the current session counts as 0L, so it only matches a
        // captured session of 0L.
        if (opened && (sessionProvider?.invoke() ?: 0L) == capturedSession) {
            GifInserter.commit(context.applicationContext, file, mime, ic, ei, item.kind)
            GifRecentManager.addRecent(context.applicationContext, item)
        } else {
            // picker closed or editor changed meanwhile, drop the descriptor
            runCatching { file.close() }
        }
    } finally {
        // Insert state is reset on every exit, including cancellation, so a new insert can start.
        adapter.setInsertingId(null)
        manager.release("insert")
        isInserting.set(false)
    }
}
