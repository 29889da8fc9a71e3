/*
 * Supplies the body of a dropdown menu as a composable function object that takes a ColumnScope.
 * Two file-import items are always shown, each starting a document picker through its own
 * launcher, and a default-import item is added only while showDefaultItem is true. Each click
 * handler is wrapped in remember, so one action object is reused across recompositions until its
 * keys change.
 */
package helium314.keyboard.settings.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import android.content.Context
import android.net.Uri
import com.leanbitlab.leantype.R
import helium314.keyboard.settings.LaunchFilePickerAction

// Contents of the editor's import menu.
class TextExpanderDropdownContent(
    private val fileLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val textLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val context: Context,
    private val menuExpanded: MutableState<Boolean>,
    private val showDefaultItem: MutableState<Boolean>,
    private val showConfirm: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Pick a text file to import.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.text_expander_import_preset_file)) },
            onClick = remember(fileLauncher) { PickTextFileAction(fileLauncher, menuExpanded) },
        )
        // This action also needs the context, so context joins textLauncher as a remember key.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.text_expander_import_plain_file)) },
            onClick = remember(textLauncher, context) { LaunchFilePickerAction(context, textLauncher, menuExpanded) },
        )
        // Reading the state here makes this scope recompose when the flag flips, adding or
        // removing the item.
        if (showDefaultItem.value) {
            // Closes the menu and raises the confirmation flag.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.text_expander_import_default)) },
                onClick = remember { ResetDropdownStateAction(menuExpanded, showConfirm) },
            )
        }
    }
}
