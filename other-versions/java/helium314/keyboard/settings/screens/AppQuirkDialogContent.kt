/*
 * Wraps an AppQuirkDialog call for one entry as a composable function object, forwarding the
 * dismiss and confirm callbacks unchanged.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.Composable

private class AppQuirkDialogContent(
    private val entry: AppEntry,
    private val onDismiss: () -> Unit,
    private val onConfirm: () -> Unit,
) : @Composable() () -> Unit {
    @Composable
    override fun invoke() {
        AppQuirkDialog(
            entry = entry,
            onDismiss = onDismiss,
            onConfirm = onConfirm,
        )
    }
}
