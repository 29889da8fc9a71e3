/*
 * Stores every new TextFieldValue, with its selection, in the shared state that drives the text
 * field.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

class TextFieldValueUpdater(private val state: MutableState<TextFieldValue>) :
    (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        state.value = value
    }
}
