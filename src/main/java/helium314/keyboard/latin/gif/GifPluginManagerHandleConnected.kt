package helium314.keyboard.latin.gif

import com.leanbitlab.leantype.gif.IGifEngine
import helium314.keyboard.latin.utils.Log
import kotlinx.coroutines.launch

/**
 * Checks the contract version of a newly connected engine for generation [gen].
 * Incompatible versions mark the plugin as incompatible and unbind; a compatible
 * engine is published as CONNECTED and its provider list is refreshed.
 */
internal fun GifPluginManager.handleServiceConnected(service: IGifEngine, gen: Int) {
    val version = try {
        service.contractVersion
    } catch (e: Exception) {
        Log.w("GifPluginManager", "Failed to read contract version", e)
        synchronized(lock) {
            // A different generation means a newer connection replaced this one, so ignore it.
            if (gen != generation) return
            onConnectionLost(gen)
        }
        return
    }
    synchronized(lock) {
        // Drop the result if superseded, no clients remain, or the service is already unbound.
        if (gen != generation || clientRefs.isEmpty() || !bound) return
        when {
            // Only contract versions 1 through 2 are accepted.
            version > 2 -> {
                incompatible = true
                _state.value = GifPluginManager.State.HOST_TOO_OLD
                unbindExactlyOnce()
                return
            }
            version < 1 -> {
                incompatible = true
                _state.value = GifPluginManager.State.PLUGIN_TOO_OLD
                unbindExactlyOnce()
                return
            }
        }
        currentContractVersion = version
        engineRef = service
        attempts = 0
        backoffMs = 500L
        // The new generation marks callbacks for older connections as stale.
        val g = ++generation
        _connectionGeneration.value = g
        _state.value = GifPluginManager.State.CONNECTED
        // Providers are refreshed asynchronously, and an empty list keeps the cached one.
        pluginScope.launch {
            try {
                val fresh = service.listProviders()
                if (fresh.isNotEmpty()) cachedProviders = fresh
            } catch (_: Throwable) { /* keep the previous providers on failure */ }
        }
    }
}
