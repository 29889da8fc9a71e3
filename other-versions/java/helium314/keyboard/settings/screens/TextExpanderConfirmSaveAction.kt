/*
 * Saves parsed text expander shortcuts when the user confirms, after backing up the currently
 * stored data under a separate preference key. It merges the parsed entries so that shortcuts
 * already stored keep their order. It then writes them through TextExpanderUtils.saveShortcuts,
 * marks the saved state, reloads the editor states through TextExpanderTextEditorReload and shows
 * a short toast.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.utils.TextExpanderText
import helium314.keyboard.latin.utils.TextExpanderUtils
import java.util.LinkedHashMap

class TextExpanderConfirmSaveAction(
    private val preferences: SharedPreferences,
    private val context: Context,
    private val result: TextExpanderText.Result,
    private val storedState: MutableState<*>,
    private val savedState: MutableState<Boolean>,
    private val shortcutsState: MutableState<*>,
    private val listState: MutableState<*>,
    private val dirtyState: MutableState<*>,
) : Function0<Any> {

    override fun invoke(): Any {
        val prefs = preferences
        // The current data, or {} if none is stored, is copied to the previous key with a
        // synchronous commit before the new shortcuts are written.
        prefs.edit().let { editor ->
            editor.putString(
                "pref_text_expander_data_previous",
                prefs.getString("pref_text_expander_data", null) ?: "{}",
            )
            editor.commit()
        }
        // existing shortcuts keep their stored order, new ones are appended
        @Suppress("UNCHECKED_CAST")
        val currentStored = (storedState.value as Map<String, *>).keys
        val parsedEntries = result.entries
        val merged = LinkedHashMap<String, TextExpanderUtils.ShortcutEntry>()
        // Stored keys missing from the parsed result are dropped, so stored keys b, a with parsed
        // a, c, b give the merged order b, a, c.
        for (key in currentStored) {
            parsedEntries[key]?.let { merged[key] = it }
        }
        for ((key, entry) in parsedEntries) {
            if (!merged.containsKey(key)) {
                merged[key] = entry
            }
        }
        TextExpanderUtils.saveShortcuts(context, merged)
        savedState.value = true
        TextExpanderTextEditorReload(
            context,
            prefs,
            storedState,
            shortcutsState,
            listState,
            dirtyState,
        )
        Toast.makeText(context, R.string.text_expander_saved, Toast.LENGTH_SHORT).show()
        return Unit
    }
}
