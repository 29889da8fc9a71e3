/*
 * Compose DisposableEffect cleanup that detaches the plugin state observer from its lifecycle when
 * the effect leaves composition.
 */
package helium314.keyboard.settings.preferences

import androidx.compose.runtime.DisposableEffectResult

internal class CjkPluginObserverDisposable(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val observer: CjkPluginStateObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
