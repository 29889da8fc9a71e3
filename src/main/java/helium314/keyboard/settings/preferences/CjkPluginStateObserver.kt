/*
 * Lifecycle observer that checks again whether a plugin is present each time the owner resumes, so
 * returning to the screen shows the current state.
 */
package helium314.keyboard.settings.preferences

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import helium314.keyboard.latin.cjk.CjkPluginLoader

internal class CjkPluginStateObserver(
    private val context: android.content.Context,
    private val hasPluginState: MutableState<Boolean>
) : LifecycleEventObserver {
    override fun onStateChanged(
        source: androidx.lifecycle.LifecycleOwner,
        event: Lifecycle.Event
    ) {
        // Only ON_RESUME triggers a check; other events leave the state untouched.
        if (event == Lifecycle.Event.ON_RESUME) {
            hasPluginState.value = CjkPluginLoader.hasPlugin(context)
        }
    }
}
