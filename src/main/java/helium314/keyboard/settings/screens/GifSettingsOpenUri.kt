/*
 * Adapts a UriHandler and a fixed URL into a no-argument click callback that opens that URL.
 */
package helium314.keyboard.settings.screens

import androidx.compose.ui.platform.UriHandler

class GifSettingsOpenUri(private val handler: UriHandler, private val url: String) : () -> Unit {
    override fun invoke() {
        handler.openUri(url)
    }
}
