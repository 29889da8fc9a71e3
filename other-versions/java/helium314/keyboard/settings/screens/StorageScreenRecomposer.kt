package helium314.keyboard.settings.screens

import androidx.compose.runtime.Composable

// Composes the storage screen again with the same back action
private class StorageScreenRecomposer(
    private val screen: () -> Unit,
    i: Int,
) {
    @Composable
    operator fun invoke() {
        // The back action is passed through unchanged. The constructor's Int is not used here.
        StorageScreen(onClickBack = screen)
    }
}
