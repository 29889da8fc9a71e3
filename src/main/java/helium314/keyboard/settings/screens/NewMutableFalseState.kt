/*
 * Creates a new Boolean Compose state set to false on each call; no instance is shared.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class NewMutableFalseState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
