package helium314.keyboard.latin.voice

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.leanbitlab.leantype.voice.ModelState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Periodically polls the plugin status while the scope is active.
 * Polls every 5s while the whisper model state is 2, otherwise every 1.5s.
 */
internal suspend fun CoroutineScope.pollPluginStatus(
    currentUpdatePluginStatus: State<() -> Unit>,
    whisperState: MutableState<ModelState?>
) {
    // Refresh runs before the first delay, and reading the state each pass picks up the latest
    // callback.
    while (isActive) {
        currentUpdatePluginStatus.value.invoke()
        val delayMs =
            if (whisperState.value?.state == 2) 5000L else 1500L
        delay(delayMs)
    }
}
