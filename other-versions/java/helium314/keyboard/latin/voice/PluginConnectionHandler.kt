package helium314.keyboard.latin.voice

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.leanbitlab.leantype.voice.ModelState
import com.leanbitlab.leantype.voice.VoiceEngineInfo

/**
 * Listener that reacts to plugin bind/unbind events from the VoicePluginManager.
 * On connect it stores the engine info and triggers an updatePluginStatus() refresh;
 * on disconnect it clears the connection state and, if an installed whisper model is
 * recorded in the preferences, sets a whisper ModelState with state 2.
 */
internal class PluginConnectionHandler(
    private val isPluginConnected: MutableState<Boolean>,
    private val isInitialConnectionPending: MutableState<Boolean>,
    private val engineInfo: MutableState<VoiceEngineInfo?>,
    private val currentUpdatePluginStatus: State<() -> Unit>,
    private val prefs: SharedPreferences,
    private val whisperState: MutableState<ModelState?>
) : VoicePluginManager.PluginConnectionListener {
    override fun onPluginConnected(info: VoiceEngineInfo) {
        isPluginConnected.value = true
        // Connect and disconnect both end the initial pending wait.
        isInitialConnectionPending.value = false
        engineInfo.value = info
        // Refresh runs after state is set, so it sees connected true and the new engine info.
        currentUpdatePluginStatus.value.invoke()
    }
    override fun onPluginDisconnected() {
        isPluginConnected.value = false
        isInitialConnectionPending.value = false
        engineInfo.value = null
        // An installed whisper model recorded in preferences stays shown as state 2 while
        // disconnected; without it the state resets to null.
        whisperState.value =
            if (getInstalledWhisperPref(prefs) != null) ModelState("whisper", 2, null) else null
    }
}
