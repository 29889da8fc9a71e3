/*
 * Draws up to three buttons in a flow row for one GIF provider, based on whether it is configured
 * and whether it has credential fields. The clear and save actions run in the supplied coroutine
 * scope against the plugin manager and then reload the provider list through the shared state
 * holders. The enable toggle writes straight to the preferences. The instance captures `enabled`
 * and the key values when it is built, so it must be rebuilt for the labels to follow changes.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.leanbitlab.leantype.R
import com.leanbitlab.leantype.gif.ProviderInfo

import helium314.keyboard.latin.gif.GifPluginManager
import helium314.keyboard.latin.settings.Settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Action buttons shown for a GIF provider: clear key, enable / disable and save key. */
@OptIn(ExperimentalLayoutApi::class)
class GifSettingsFlowRowContent(
    private val provider: ProviderInfo,
    private val scope: CoroutineScope,
    private val manager: GifPluginManager,
    private val preferences: SharedPreferences,
    private val prefKey: String,
    private val context: Context,
    private val activeProviderIdState: MutableState<String>,
    private val enabled: Boolean,
    private val apiKeyValue: String,
    private val apiKeyState: MutableState<String>,
    private val apiKeyInput: String,
    private val providersState: MutableState<List<ProviderInfo>>,
    private val selectedProviderState: MutableState<ProviderInfo?>,
    private val loadingState: MutableState<Boolean>,
    private val connectionState: MutableState<Boolean?>,
) {
    @Composable
    operator fun invoke(flowRowScope: FlowRowScope) {
        // Clearing is offered only when a key can exist, which needs a configured provider that
        // also declares credential fields.
        if (provider.configured && provider.credentialFields.isNotEmpty()) {
            TextButton(
                onClick = {
                    scope.launch {
                        // The same scope is passed on, so the list refresh that follows a
                        // successful clear is launched in it too.
                        clearGifProviderKey(manager, provider, preferences, prefKey, context, activeProviderIdState,
                                providersState, selectedProviderState, scope, connectionState, loadingState)
                    }
                },
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
            ) {
                Text(stringResource(R.string.gif_clear_api_key))
            }
        }
        if (provider.configured) {
            Button(
                onClick = { Settings.setGifProviderEnabled(preferences, provider.id, !enabled) },
            ) {
                Text(stringResource(if (enabled) R.string.gif_disable_provider else R.string.gif_enable_provider))
            }
        }
        if (provider.credentialFields.isNotEmpty()) {
            Button(
                onClick = {
                    val key = apiKeyState.value.trim()
                    scope.launch {
                        val result = manager.call(3000L) { it.setCredential(provider.id, apiKeyInput, key) }
                        // On success the typed key is cleared, the selection is reset and the list
                        // is reloaded. Any failure only shows a toast and keeps the input.
                        if (result.isSuccess) {
                            apiKeyState.value = ""
                            selectedProviderState.value = null
                            refreshProviders(scope, connectionState, manager, providersState, loadingState)
                        } else {
                            Toast.makeText(context, R.string.gif_error_generic, Toast.LENGTH_SHORT)
                                    .show()
                        }
                    }
                },
                enabled = apiKeyState.value.isNotBlank(),
            ) {
                Text(stringResource(R.string.gif_save_api_key))
            }
        }
    }
}
