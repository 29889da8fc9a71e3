/*
 * Flips a GIF provider's enabled flag and keeps the selected provider consistent with it. Enabling
 * a provider also makes it selected, while disabling the selected one moves the selection to the
 * first other enabled, configured provider, or to "disabled" if there is none.
 */
package helium314.keyboard.settings.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.leanbitlab.leantype.gif.ProviderInfo
import helium314.keyboard.latin.settings.Settings

internal class GifProviderToggle(
    private val enabled: Boolean,
    private val preferences: SharedPreferences,
    private val info: ProviderInfo,
    private val currentId: String,
    private val selectedProviderId: MutableState<String>,
    private val providers: MutableState<List<ProviderInfo>>,
    private val selectedProviderForConfig: MutableState<Any?>,
) : () -> Unit {
    override fun invoke() {
        // enabled holds the state before the click, so the stored flag becomes its opposite.
        Settings.setGifProviderEnabled(preferences, info.id, !enabled)
        if (enabled) {
            // disabling the selected provider switches to another enabled, configured one
            if (selectedProviderId.value == info.id || currentId == info.id) {
                // The provider being disabled is excluded by id, so the flag just written does not
                // affect this search.
                val replacement = providers.value.firstOrNull { it.id != info.id && it.configured && Settings.isGifProviderEnabled(preferences, it.id) }?.id ?: "disabled"
                // The preference and selectedProviderId are both updated so the stored and
                // on-screen selection agree.
                preferences.edit().putString("pref_gif_provider", replacement).apply()
                selectedProviderId.value = replacement
            }
        } else {
            preferences.edit().putString("pref_gif_provider", info.id).apply()
            selectedProviderId.value = info.id
        }
        // selectedProviderForConfig is cleared after every toggle, in both directions.
        selectedProviderForConfig.value = null
    }
}
