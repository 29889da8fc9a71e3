package helium314.keyboard.latin.voice

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Dispose result that removes the lifecycle observer, clears the connection
 * listener and unbinds the plugin.
 */
internal class PluginManagerDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val pluginManager: VoicePluginManager
) : DisposableEffectResult {
    override fun dispose() {
        val lifecycle = lifecycleOwner.lifecycle
        // Observer and listener are removed before unbind, so no later lifecycle or connection
        // events reach these handlers.
        lifecycle.removeObserver(observer)
        pluginManager.setConnectionListener(null)
        pluginManager.unbind()
    }
}
