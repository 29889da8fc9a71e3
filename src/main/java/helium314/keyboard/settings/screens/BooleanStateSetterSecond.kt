package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

/** Sets a boolean MutableState from an onCheckedChange callback. */
private class BooleanStateSetterSecond(private val state: MutableState<Boolean>) : (Boolean) -> Unit {
    /**
     * Writes only this state; composables reading it will recompose.
     */
    override fun invoke(value: Boolean) { state.value = value }
}
