/*
 * Builds a composable back button whose click handler is a TextExpanderTextEditorBackAction, given
 * the caller's callback plus the shared editor text, stored shortcuts, error list and pending-save
 * state.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.TextFieldValue

import helium314.keyboard.latin.utils.TextExpanderText
import helium314.keyboard.latin.utils.TextExpanderUtils
import helium314.keyboard.settings.BackButton

internal fun textExpanderBackNavigation(
    onClickBack: (Any?) -> Unit,
    textValue: MutableState<TextFieldValue>,
    existing: MutableState<Map<String, TextExpanderUtils.ShortcutEntry>>,
    errors: MutableState<List<TextExpanderText.Error>?>,
    pendingSave: MutableState<Pair<TextExpanderText.Result, TextExpanderText.Diff>?>,
): @Composable () -> Unit = {
    BackButton(remember(onClickBack) {
        // Keyed on onClickBack alone, so recomposition reuses the same action object until a
        // different callback is passed in.
        TextExpanderTextEditorBackAction(onClickBack, textValue, existing, errors, pendingSave)
    })
}
