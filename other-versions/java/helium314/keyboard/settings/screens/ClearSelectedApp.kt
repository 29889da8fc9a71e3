/*
 * Function object that clears the selection by setting the shared selected-app state to null.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

private class ClearSelectedApp(
    private val selectedApp: MutableState<AppEntry?>,
) : () -> Unit {
    override fun invoke() {
        selectedApp.value = null
    }
}
