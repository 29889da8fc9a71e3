package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

/**
 * Clears the first flag and raises the second, so the argument order matters.
 */
class ResetDropdownStateAction(
    private val state: MutableState<Boolean>,
    private val state1: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        state.value = false
        state1.value = true
    }
}
