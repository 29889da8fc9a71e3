/*
 * Resets the wrapped nullable Compose state to null each time it is invoked.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

class ClearStateAction<T>(
    private val state: MutableState<T?>,
) : () -> Unit {
    override fun invoke() {
        state.value = null
    }
}
