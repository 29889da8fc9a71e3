/*
 * Passes the current value of a Boolean state to a callback when invoked.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

class ApplyBooleanAction(
    private val state: MutableState<Boolean>,
    private val onApply: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() = onApply(state.value)
}
