package helium314.keyboard.latin.gif

import android.os.DeadObjectException
import com.leanbitlab.leantype.gif.IGifEngine
import kotlinx.coroutines.withTimeoutOrNull

/** Runs [block] on the connected engine, waiting at most [timeoutMs] for a connection. */
internal suspend fun <T> GifPluginManager.call(
    timeoutMs: Long,
    block: (IGifEngine) -> T,
): Result<T> = run {
    // A timed-out wait yields null, so an absent engine becomes a failure Result instead of an
    // exception.
    val engine = withTimeoutOrNull(timeoutMs) { awaitEngine() }
    if (engine == null) return@run Result.failure(
        IllegalStateException("plugin unavailable: ${ _state.value }"))
    try {
        Result.success(block(engine))
    } catch (e: DeadObjectException) {
        // the plugin process died; treat it as a lost connection
        onConnectionLost(synchronized(lock) { generation })
        Result.failure(e)
    } catch (e: Exception) {
        // Other errors from block fail only this call and keep the connection.
        Result.failure(e)
    }
}
