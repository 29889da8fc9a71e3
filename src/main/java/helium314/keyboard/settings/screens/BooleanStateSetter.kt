package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

/** Sets a boolean MutableState from an onCheckedChange callback. */
private class BooleanStateSetter(private val state: MutableState<Boolean>) : (Boolean) -> Unit {
    /**
     * Only this state is written; readers of it recompose.
     */
    override fun invoke(value: Boolean) { state.value = value }
}
