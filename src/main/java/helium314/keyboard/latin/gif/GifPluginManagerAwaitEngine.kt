package helium314.keyboard.latin.gif

import com.leanbitlab.leantype.gif.IGifEngine
import kotlinx.coroutines.flow.first

/** Waits until the state settles; returns the engine if connected, otherwise null. */
internal suspend fun GifPluginManager.awaitEngine(): IGifEngine? {
    // Fast path: return at once when already connected.
    synchronized(lock) {
        if (_state.value == GifPluginManager.State.CONNECTED && engineRef != null) return engineRef
    }
    // After suspending, the state may have changed again, so re-check under the lock.
    state.first { it in GifPluginManager.SETTLED }
    var result: IGifEngine? = null
    synchronized(lock) {
        if (_state.value == GifPluginManager.State.CONNECTED) result = engineRef
    }
    return result
}
