package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

// state.value = b; if (b) other.value = false. Enabling this quirk turns the other one off.
class ExclusiveQuirkCheckedChange(
    private val state: MutableState<Boolean>,
    private val other: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(b: Boolean) {
        state.value = b
        // Turning this quirk off leaves the other unchanged, so both may end up off.
        if (b) other.value = false
    }
}
