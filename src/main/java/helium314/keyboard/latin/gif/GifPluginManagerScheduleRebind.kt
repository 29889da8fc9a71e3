package helium314.keyboard.latin.gif

import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * Waits a jittered backoff, doubles the backoff up to 16 s, then rebinds if clients
 * remain and the plugin is still usable.
 */
internal suspend fun GifPluginManager.scheduleRebindDelay() {
    // Delay is half the backoff plus up to another half; at 500 ms, between 250 and 500 ms.
    val jitter = Random.nextLong(0L, backoffMs + 1L)
    delay(backoffMs / 2 + jitter / 2)
    // Backoff steps 500, 1000, 2000 and so on, capped at 16000 ms.
    backoffMs = (backoffMs * 2).coerceAtMost(16_000L)
    synchronized(lock) {
        if (clientRefs.isNotEmpty() && !incompatible && _state.value != GifPluginManager.State.UNAVAILABLE) bindIfNeeded()
    }
}
