package helium314.keyboard.settings.screens

import androidx.compose.runtime.Composable

// Recomposes the app quirks screen with its back callback.
class AppQuirksScreenRecompose(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only onBack is passed. Any other AppQuirksScreen parameters use their defaults.
        AppQuirksScreen(onBack = onBack)
    }
}
