/*
 * Callable object that replaces the held TextFieldValue with each value passed to it, matching the
 * text field's onValueChange signature.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class TextExpanderValueUpdate(
    private val state: MutableState<TextFieldValue>,
) : (TextFieldValue) -> Unit {

    override operator fun invoke(value: TextFieldValue) {
        state.value = value
    }
}
