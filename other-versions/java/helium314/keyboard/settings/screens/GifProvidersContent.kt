/*
 * Renders the GIF provider section and picks one of three views: a spinner, a message for an empty
 * list, or one row per provider. Each row's summary joins the provider id with a status built from
 * the enabled flag in the preferences, the provider's configured flag and whether it is the active
 * provider. Clicking a row hands that provider and state4 to a GifProviderClick.
 */
package helium314.keyboard.settings.screens

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.leanbitlab.leantype.R
import com.leanbitlab.leantype.gif.ProviderInfo
import helium314.keyboard.latin.gif.GifPluginManager
import helium314.keyboard.latin.settings.Settings
import helium314.keyboard.settings.preferences.Preference
import helium314.keyboard.settings.preferences.PreferenceCategory

/**
 * Provider list: loading spinner, empty message, or providers with their status.
 */
class GifProvidersContent(val prefs: SharedPreferences, val state: MutableState<Boolean>, val state1: MutableState<List<ProviderInfo>>, val state2: MutableState<GifPluginManager.State>, val state3: MutableState<String>, val state4: MutableState<ProviderInfo?>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {

        val isLoading = state
        val providers = state1
        // This local shadows the constructor's state property, so below, state means the plugin
        // connection state (state2) and not the loading flag.
        val state = state2

        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            PreferenceCategory(stringResource(R.string.gif_providers_title))
            when {
                // The spinner appears only while loading with nothing to show; if providers are
                // already listed, a reload keeps the list visible.
                isLoading.value && providers.value.isEmpty() -> {
                    // Initial loading spinner
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        CircularProgressIndicator()
                    }
                }
                // Reached when the list is empty and not loading; a plugin still connecting gets a
                // different message than a finished empty result.
                providers.value.isEmpty() -> {
                    // No providers
                    val msg = if (state.value == GifPluginManager.State.CONNECTING) {
                        stringResource(R.string.gif_connecting)
                    } else {
                        stringResource(R.string.gif_no_results)
                    }
                    Text(
                        text = msg,
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                else -> {
                    // Show each provider with status info
                    val selectedProvider = state3.value
                    // An empty id means no row is marked active. For example, with no selection
                    // and providers a (not configured) and b (configured and enabled), the result
                    // is b. An explicit selection that is disabled in the preferences gives an
                    // empty id. Its configured flag is not checked.
                    val activeProviderId = when {
                        selectedProvider == "disabled" -> ""
                        // no explicit choice: first configured and enabled provider
                        selectedProvider.isEmpty() ->
                            providers.value.firstOrNull { it.configured && Settings.isGifProviderEnabled(prefs, it.id) }?.id ?: ""
                        Settings.isGifProviderEnabled(prefs, selectedProvider) -> selectedProvider
                        else -> ""
                    }

                    providers.value.forEach { info ->
                        val providerEnabled = Settings.isGifProviderEnabled(prefs, info.id)
                        // Rechecks the enabled flag, so a row is active only if it is enabled and
                        // its id matches.
                        val isActive = providerEnabled && info.id == activeProviderId
                        // Checks run in order: disabled wins over everything. The active label
                        // shows only for a configured provider, so a selected but unconfigured one
                        // shows just "not configured".
                        val statusText = when {
                            !providerEnabled -> stringResource(R.string.gif_provider_disabled)
                            info.configured && isActive -> "${stringResource(R.string.gif_provider_configured)} • ${stringResource(R.string.gif_provider_active)}"
                            info.configured -> stringResource(R.string.gif_provider_configured)
                            else -> stringResource(R.string.gif_provider_not_configured)
                        }
                        // Shown as the id followed by the status in brackets, for example "id
                        // (configured • active)".
                        val summary = "${info.id} ($statusText)"
                        // The click object is remembered per provider info and rebuilt only when
                        // that info changes; state4 is not part of the key.
                        Preference(
                            name = info.displayName,
                            onClick = remember(info) { GifProviderClick(info, state4) },
                            summary = summary
                        )
                    }
                }
            }
        }
    }
}
