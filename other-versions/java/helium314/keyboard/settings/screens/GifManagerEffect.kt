/*
 * Serves as a DisposableEffect body: it acquires the GIF plugin manager under the "settings" tag
 * and returns what gifManagerDisposable gives for that manager.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import helium314.keyboard.latin.gif.GifPluginManager

internal class GifManagerEffect(
    private val manager: GifPluginManager,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
        manager.acquire("settings")
        return gifManagerDisposable(manager)
    }
}
