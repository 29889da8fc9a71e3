/*
 * Lays out the GIF settings page as a vertically scrolling column with one or two cards. The first
 * card always shows GifSettingsCardContent, built from the fixed plugin state passed in and the
 * selected provider id. The second card shows GifSettingsDetailsContent with the preferences and
 * the shared mutable states. Its visibility is decided from the live pluginState rather than the
 * fixed state. Each content class is constructed and then invoked with the enclosing Card's column
 * scope.
 */
package helium314.keyboard.settings.screens

import android.content.SharedPreferences

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import helium314.keyboard.latin.gif.GifPluginManager

class GifSettingsColumnContent(
    private val state: GifPluginManager.State,
    private val selectedProviderId: MutableState<String?>,
    private val pluginState: MutableState<GifPluginManager.State>,
    private val preferences: SharedPreferences,
    private val category: MutableState<*>,
    private val error: MutableState<String?>,
    private val nextId: MutableState<String?>,
    private val showAddProvider: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // rememberScrollState keeps the scroll offset across recompositions, so redrawing the
        // cards does not jump back to the top.
        val contentScroll = rememberScrollState()
        Column(modifier = Modifier.verticalScroll(contentScroll).padding(vertical = 8.dp)) {
            Card(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)
            ) {
                // Passing this hands the Card's ColumnScope to the content class, so its children
                // are laid out inside the card's column.
                GifSettingsCardContent(state, selectedProviderId)(this)
            }
            // The details card is hidden while the plugin is missing or untrusted
            if (pluginState.value != GifPluginManager.State.NOT_INSTALLED
                && pluginState.value != GifPluginManager.State.UNTRUSTED_PLUGIN
            ) {
                // Because pluginState.value is read during composition, this card appears or
                // disappears on its own as soon as that state changes.
                Card(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)
                ) {
                    GifSettingsDetailsContent(preferences, category, error, pluginState, nextId, showAddProvider)(this)
                }
            }
        }
    }
}
