package helium314.keyboard.settings.screens

import androidx.compose.runtime.Composable

// Composes the editor again with the same callback when its scope restarts.
class TextExpanderEditorRestart(
    private val onClose: (Boolean) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The only input is onClose, and nothing else carries into the new composition.
        TextExpanderTextEditor(onClose)
    }
}
