/*
 * Packs three unrelated zero-argument actions into one function object, with classId choosing the
 * branch and target holding the object it acts on.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.text.TextFieldScrollerPosition
import androidx.compose.runtime.MutableState

import helium314.keyboard.latin.gif.GifPluginManager

class GifSettingsScreenAction(
    private val classId: Int,
    @JvmField
    val target: Any,
) : () -> Any {
    /**
     * Returns Unit for branches 0 and the default branch, and a Boolean for branch 1. A target of
     * the wrong type throws ClassCastException.
     */
    override fun invoke(): Any {
        when (classId) {
            0 -> {
                // reset the retry state and reconnect to the plugin
                val manager = target as GifPluginManager
                // Holding manager.lock makes the retry reset and the reconnect happen as one step
                // for other code that takes the same lock.
                synchronized(manager.lock) {
                    manager.attempts = 0
                    manager.backoffMs = 500L
                    manager.incompatible = false
                    // With registered clients, the state is forced to DISCONNECTED before binding.
                    // With none, it only refreshes.
                    if (!manager.clientRefs.isEmpty()) {
                        manager._state.value = GifPluginManager.State.DISCONNECTED
                        manager.bindIfNeeded()
                    } else {
                        manager.refresh()
                    }
                }
                return Unit
            }
            1 -> {
                val scrollerPosition = target as TextFieldScrollerPosition
                // This is true once the field is scrolled away from its start. An offset of 0f
                // gives false.
                return scrollerPosition.offset > 0f
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                (target as MutableState<Boolean>).value = true
                return Unit
            }
        }
    }
}
