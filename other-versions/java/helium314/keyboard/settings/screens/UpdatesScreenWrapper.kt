/*
 * Holds the back callback and, when invoked, composes UpdatesScreen with it.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.Composable

class UpdatesScreenWrapper(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        UpdatesScreen(onBack)
    }
}
