/*
 * Renders the GIF plugin's status section inside a column: a category heading, a clickable entry
 * whose summary turns the plugin's connection state into a message, and an autoplay switch. The
 * state is fixed when the object is built, so the summary changes only when a new instance is
 * composed with another state, while the click handler is built from settingsState.
 */
package helium314.keyboard.settings.screens

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.gif.GifPluginManager
import helium314.keyboard.settings.preferences.Preference
import helium314.keyboard.settings.preferences.PreferenceCategory
import helium314.keyboard.settings.preferences.SwitchPreference

/**
 * Plugin status card content: status message, settings entry and autoplay switch.
 */
class GifPluginStatusContent(val state: GifPluginManager.State, val settingsState: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {

        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            PreferenceCategory(stringResource(R.string.gif_plugin_status_title))
            val state = state
            // The when covers every State value and needs no else branch; ERROR has no string
            // resource, so the summary then shows the enum's raw name.
            val statusMessage = when (state) {
                GifPluginManager.State.DISCONNECTED -> stringResource(R.string.libraries_status_not_installed)
                GifPluginManager.State.HOST_TOO_OLD -> stringResource(R.string.gif_error_host_too_old)
                GifPluginManager.State.PLUGIN_TOO_OLD -> stringResource(R.string.gif_error_plugin_too_old)
                GifPluginManager.State.UNTRUSTED_CERT -> stringResource(R.string.gif_error_untrusted)
                GifPluginManager.State.TEMPORARY_FAILURE -> stringResource(R.string.gif_error_unavailable)
                // Both in-progress states share one message.
                GifPluginManager.State.CONNECTING, GifPluginManager.State.PRELOADING -> stringResource(R.string.gif_connecting)
                GifPluginManager.State.CONNECTED -> stringResource(R.string.libraries_status_active)
                GifPluginManager.State.ERROR -> state.name
            }
            val title = stringResource(R.string.gif_settings_title)
            // Keyed on settingsState, so recompositions reuse the same click object until a
            // different MutableState is passed in.
            val backClickAction = remember(settingsState) { GifSettingsTitleClick(settingsState) }
            val summary = statusMessage
            Preference(name = title, onClick = backClickAction, icon = R.drawable.ic_gif, summary = summary)

            // The switch is stored under this key and is off by default; before Android P it is
            // still shown but disabled.
            SwitchPreference(
                name = stringResource(R.string.sound_pack_preview),
                key = "pref_gif_autoplay",
                default = false,
                enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P,
            )
        }
    }
}
