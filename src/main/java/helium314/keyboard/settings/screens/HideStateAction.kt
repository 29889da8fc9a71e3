/*
 * Sets the wrapped boolean state to false whenever the action is invoked.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

private class HideStateAction(
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        state.value = false
    }
}
