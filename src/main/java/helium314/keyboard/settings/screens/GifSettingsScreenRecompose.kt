/*
 * Composable wrapper that renders GifSettingsScreen with the stored back-click callback.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.Composable

class GifSettingsScreenRecompose(
    private val onClickBack: () -> Unit,
    changed: Int
) {
    @Composable
    operator fun invoke() {
        GifSettingsScreen(onClickBack)
    }
}
