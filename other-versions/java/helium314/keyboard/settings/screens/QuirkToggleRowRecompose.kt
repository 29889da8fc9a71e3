package helium314.keyboard.settings.screens

import androidx.compose.runtime.Composable

// Recomposes a quirk toggle row with its captured arguments.
class QuirkToggleRowRecompose(
    private val title: String,
    private val summary: String,
    private val checked: Boolean,
    private val onCheckedChange: Function1<Boolean, Unit>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The arguments are captured once, so showing a changed checked value needs a new
        // instance.
        QuirkToggleRow(title, summary, checked, onCheckedChange)
    }
}
