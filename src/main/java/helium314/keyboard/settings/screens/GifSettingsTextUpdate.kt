/*
 * Text-change callback that writes each new string straight into the given MutableState.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

class GifSettingsTextUpdate(private val state: MutableState<String>) : (String) -> Unit {
    override fun invoke(s: String) {
        state.value = s
    }
}
