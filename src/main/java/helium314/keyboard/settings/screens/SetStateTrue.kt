/*
 * Callback that sets the held Boolean state to true when invoked.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

internal class SetStateTrue(
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        state.value = true
    }
}
