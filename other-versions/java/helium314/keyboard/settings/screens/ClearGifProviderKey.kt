/*
 * Clears a GIF provider's stored key through the plugin manager and keeps the preferences and the
 * screen state consistent afterwards. On success it removes the key preference, disables the
 * provider, picks a new active provider if needed, clears the selection and reloads the provider
 * list. On failure it shows a generic error toast.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.leanbitlab.leantype.R
import com.leanbitlab.leantype.gif.ProviderInfo

import helium314.keyboard.latin.gif.GifPluginManager
import helium314.keyboard.latin.settings.Settings

import kotlinx.coroutines.CoroutineScope

/**
 * Clears the credential of [provider] in the plugin, disables the provider and,
 * if it was the active one, switches to another configured and enabled provider.
 */
suspend fun clearGifProviderKey(
    manager: GifPluginManager,
    provider: ProviderInfo,
    _prefs: SharedPreferences,
    _prefKey: String,
    _context: Context,
    _activeProviderIdState: MutableState<String>,
    _providersState: MutableState<List<ProviderInfo>>,
    _selectedProviderState: MutableState<ProviderInfo?>,
    scope: CoroutineScope,
    _connectionState: MutableState<Boolean?>,
    _loadingState: MutableState<Boolean>,
) {
    // A kotlin Result is either a success or a failure carrying a throwable, so exactly one of the
    // two branches below runs.
    val result: Result<*> = manager.call(3000L, AppearanceScreenLambda85(1, provider))
    if (result.isSuccess) {
        _prefs.edit()
                .remove(_prefKey)
                .apply()
        Settings.setGifProviderEnabled(_prefs, provider.id, false)
        if (_activeProviderIdState.value == provider.id) {
            // The first match in list order wins. For example, with providers [A active and being
            // cleared, B not configured, C configured and enabled], C becomes active.
            val newEnabled: ProviderInfo? = _providersState.value.find {
                it.id != provider.id
                        && it.configured
                        && Settings.isGifProviderEnabled(_prefs, it.id)
            }
            // When no other configured and enabled provider exists, the stored choice falls back
            // to "disabled".
            val newId: String = newEnabled?.id ?: "disabled"
            _prefs.edit()
                    .putString("pref_gif_provider", newId)
                    .apply()
            _activeProviderIdState.value = newId
        }
        Toast.makeText(_context, R.string.gif_api_key_cleared, Toast.LENGTH_SHORT)
                .show()
        _selectedProviderState.value = null
        // The selection is reset before the reload, so the list refresh starts with nothing
        // selected.
        refreshProviders(scope, _connectionState, manager, _providersState, _loadingState)
    }
    if (result.exceptionOrNull() != null) {
        Toast.makeText(_context, R.string.gif_error_generic, Toast.LENGTH_SHORT)
                .show()
    }
}
