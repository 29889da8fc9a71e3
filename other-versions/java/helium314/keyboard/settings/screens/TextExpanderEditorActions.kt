/*
 * Builds the editor's top-bar actions as a vertically centered row holding a save button and an
 * overflow button with a dropdown menu. The save button runs a TextExpanderSaveAction over the
 * shared text, shortcut, error, saved-text and pending-save states. The dropdown's contents come
 * from textExpanderEditorMenuItems, which receives both file launchers, the context, the expanded
 * flag and the two menu result holders. The row is returned as a RowScope lambda for the caller to
 * place.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.TextFieldValue

import helium314.keyboard.latin.utils.TextExpanderText
import helium314.keyboard.latin.utils.TextExpanderUtils

internal fun textExpanderEditorActions(
    context: Context,
    textValue: MutableState<TextFieldValue>,
    existing: MutableState<Map<String, TextExpanderUtils.ShortcutEntry>>,
    errors: MutableState<List<TextExpanderText.Error>?>,
    savedText: MutableState<String?>,
    pendingSave: MutableState<Pair<TextExpanderText.Result, TextExpanderText.Diff>?>,
    firstLauncher: ManagedActivityResultLauncher<String?, Uri?>,
    secondLauncher: ManagedActivityResultLauncher<String?, Uri?>,
    menuResultState: MutableState<TextExpanderText.Result?>,
    menuDiffState: MutableState<Pair<TextExpanderText.Result, TextExpanderText.Diff>?>,
    saveIcon: @Composable () -> Unit,
    menuIcon: @Composable () -> Unit,
): @Composable RowScope.() -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Keyed only on context; the action holds the MutableState objects themselves and reads
        // their values on each click, so it sees the current text without being rebuilt.
        IconButton(onClick = remember(context) {
            TextExpanderSaveAction(
                context,
                textValue,
                existing,
                errors,
                savedText,
                pendingSave
            )
        }, content = saveIcon)
        Box {
            // Menu visibility is local to this Box and starts closed; the overflow button sets it
            // true and a dismiss request sets it false.
            val expanded = remember { mutableStateOf(false) }
            IconButton(onClick = remember { TextExpanderShowMenuAction(expanded) }, content = menuIcon)
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false },
                content = textExpanderEditorMenuItems(
                    firstLauncher,
                    secondLauncher,
                    context,
                    expanded,
                    menuResultState,
                    menuDiffState
                ))
        }
    }
}
