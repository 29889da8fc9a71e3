/*
 * Wraps one call to connectProvider as a no-argument function object, so it can be passed wherever
 * a plain click callback is expected.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.leanbitlab.leantype.gif.ProviderInfo
import helium314.keyboard.latin.gif.GifPluginManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches [connectProvider] for a single provider in [scope].
 */
class GifProviderConnectAction(
    private val scope: CoroutineScope,
    private val manager: GifPluginManager,
    private val info: ProviderInfo,
    private val prefs: SharedPreferences,
    private val provider: String,
    private val context: Context,
    private val state: MutableState<List<ProviderInfo>>,
    private val state1: MutableState<Boolean>,
    private val state2: MutableState<String?>,
    private val state3: MutableState<String?>,
    private val state4: MutableState<GifPluginManager.State?>,
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once: each call starts a new coroutine, so repeated clicks can run
        // several connections at the same time.
        scope.launch {
            // The scope is passed twice, once to launch this coroutine and once as an argument to
            // connectProvider, with state3 and state4 after it.
            connectProvider(
                manager,
                info,
                prefs,
                provider,
                context,
                state,
                state1,
                state2,
                scope,
                state3,
                state4
            )
        }
    }
}
