/*
 * Shows a GifPluginManager.State as one Compose Text label. The class is itself a composable
 * function value, so a caller builds it from one state and invokes it during composition to draw
 * that label.
 */
package helium314.keyboard.settings.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.gif.GifPluginManager

/**
 * The state is fixed when the instance is built, so showing a different state takes a new
 * instance.
 */
internal class GifPluginStateLabel(
    private val state: GifPluginManager.State,
) : @Composable () -> Unit {
    /**
     * This must be called inside composition because stringResource reads the current resources.
     */
    @Composable
    override fun invoke() {
        // Each known state maps to its own localized text. Any other state falls back to the enum
        // name, so it still shows something.
        Text(when (state) {
            // CONNECTED uses the shared libraries "active" status string, not a GIF-specific one.
            GifPluginManager.State.CONNECTED -> stringResource(R.string.libraries_status_active)
            GifPluginManager.State.CONNECTING -> stringResource(R.string.gif_connecting)
            GifPluginManager.State.NOT_INSTALLED -> stringResource(R.string.gif_plugin_not_installed_desc)
            GifPluginManager.State.UNTRUSTED_PLUGIN -> stringResource(R.string.gif_plugin_untrusted_desc)
            GifPluginManager.State.UNAVAILABLE -> stringResource(R.string.gif_plugin_unavailable_desc)
            GifPluginManager.State.HOST_TOO_OLD -> stringResource(R.string.gif_error_host_too_old)
            GifPluginManager.State.PLUGIN_TOO_OLD -> stringResource(R.string.gif_error_plugin_too_old)
            else -> state.name
        })
    }
}
