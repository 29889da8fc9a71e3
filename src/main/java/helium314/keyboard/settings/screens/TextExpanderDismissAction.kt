/*
 * Callable object that sets the given boolean state to false whenever it is invoked.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

internal class TextExpanderDismissAction(
    private val state: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        state.value = false
    }
}
