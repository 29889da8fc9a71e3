package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

/**
 * Writes null rather than an empty string, and the state type allows both.
 */
class ClearStateAction(private val state: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        state.value = null
    }
}
