/*
 * Exposes AppQuirksScreen as a composable function object, forwarding only the back callback.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.Composable

private class AppQuirksScreenContent(
    private val onBack: () -> Unit,
) : @Composable() () -> Unit {
    @Composable
    override fun invoke() {
        AppQuirksScreen(onBack = onBack)
    }
}
