package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

// Writes the new checked value into the quirk state.
class QuirkCheckedChange(
    private val state: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    /**
     * No other quirk is touched, unlike the paired toggles using ExclusiveQuirkCheckedChange.
     */
    override fun invoke(b: Boolean) { state.value = b }
}
