/*
 * Stores the most recent text layout result in shared state, overwriting the previous one on each
 * layout pass.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

class TextLayoutResultUpdater(private val state: MutableState<TextLayoutResult?>) :
    (TextLayoutResult) -> Unit {
    override fun invoke(result: TextLayoutResult) {
        state.value = result
    }
}
