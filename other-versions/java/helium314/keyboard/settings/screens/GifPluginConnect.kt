/*
 * Acts as a click handler that starts a GIF provider connection attempt by launching
 * gifSettingsLaunch in the held coroutine scope, passing along every held value and state.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.leanbitlab.leantype.gif.ProviderInfo
import helium314.keyboard.latin.gif.GifPluginManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GifPluginConnect(
    private val scope: CoroutineScope,
    private val state: MutableState<String>,
    private val manager: GifPluginManager,
    private val info: ProviderInfo,
    private val currentId: String,
    private val preferences: SharedPreferences,
    private val otherId: String,
    private val context: Context,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only value such as " " ends the call here, so nothing is launched.
        if (state.value.isBlank()) return
        // The work runs asynchronously, so invoke returns before gifSettingsLaunch finishes.
        scope.launch {
            gifSettingsLaunch(manager, state, info, currentId, preferences, otherId, context, state1, state2, scope, state3, state4, state5)
        }
    }
}
