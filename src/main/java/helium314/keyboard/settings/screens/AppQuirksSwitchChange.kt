/*
 * Callable that copies each Boolean it receives, such as a switch toggle, into the given state.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

private class AppQuirksSwitchChange(
    private val state: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        state.value = value
    }
}
