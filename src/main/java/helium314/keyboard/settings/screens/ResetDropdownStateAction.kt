/*
 * Click handler that collapses the dropdown and sets showConfirm to true; it never resets
 * showConfirm itself.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

class ResetDropdownStateAction(
    private val menuExpanded: MutableState<Boolean>,
    private val showConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        showConfirm.value = true
    }
}
