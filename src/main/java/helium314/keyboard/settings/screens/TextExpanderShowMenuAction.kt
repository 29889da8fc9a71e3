/*
 * Callable object that sets the given boolean state to true; the editor uses it to open its menu.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

internal class TextExpanderShowMenuAction(
    private val state: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        state.value = true
    }
}
