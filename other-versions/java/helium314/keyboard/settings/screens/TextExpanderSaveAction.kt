/*
 * Handles the save button by parsing the editor text against the stored shortcuts. The outcome is
 * one of three: the parse errors are published, a toast reports that nothing changed, or the parse
 * result is parked in pendingSave together with a diff. Nothing is stored from here.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.utils.TextExpanderText
import helium314.keyboard.latin.utils.TextExpanderUtils

internal class TextExpanderSaveAction(
    private val context: Context,
    private val textValue: MutableState<TextFieldValue>,
    private val existing: MutableState<Map<String, TextExpanderUtils.ShortcutEntry>>,
    private val errors: MutableState<List<TextExpanderText.Error>?>,
    private val savedText: MutableState<String?>,
    private val pendingSave: MutableState<Pair<TextExpanderText.Result, TextExpanderText.Diff>?>,
) : () -> Unit {

    override fun invoke() {
        val result = TextExpanderText.parse(textValue.value.text, existing.value)
        val (shortcuts, parseErrors) = result
        // Any parse error stops the save; the list is published and no diff is built.
        if (parseErrors.isNotEmpty()) {
            errors.value = parseErrors
        } else {
            val old = existing.value
            // compare the parsed shortcuts with the stored ones
            val added = shortcuts.keys.filter { !old.containsKey(it) }.map { TextExpanderText.displayName(it) }
            // Worked example: stored {a, b} and parsed {a with new text, c} give added [c],
            // changed [a] and removed [b]; entries are compared with equals.
            val changed = shortcuts.filter { (key, entry) ->
                val previous = old[key]
                previous != null && previous != entry
            }.keys.map { TextExpanderText.displayName(it) }
            val removed = old.keys.filter { !shortcuts.containsKey(it) }.map { TextExpanderText.displayName(it) }
            val diff = TextExpanderText.Diff(added, changed, removed)
            // With nothing added, changed or removed, the current text is recorded as saved
            // instead of queueing a save.
            if (added.isEmpty() && changed.isEmpty() && removed.isEmpty()) {
                Toast.makeText(context, R.string.text_expander_no_changes, Toast.LENGTH_SHORT).show()
                savedText.value = textValue.value.text
            } else {
                pendingSave.value = result to diff
            }
        }
    }
}
