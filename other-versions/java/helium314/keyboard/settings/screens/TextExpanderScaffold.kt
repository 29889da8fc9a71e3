/*
 * Lays out the editor screen in a Scaffold and passes the same state holders down to a top bar
 * object and a content object. TextExpanderTopBar gets most of the constructor arguments, while
 * TextExpanderScaffoldBottom gets only the text value, coroutine scope, scroll state and
 * editorEnabled, so both work on the same textValue instance. Each composition also reapplies the
 * status-bar icon style to match the theme background.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.TextFieldValue
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

// Main editing UI: top bar and editor content inside a Scaffold.
class TextExpanderScaffold(
    private val onAction: (HostedTextExpanderPresetAction) -> Unit,
    private val textValue: MutableState<TextFieldValue>,
    private val layoutResult: MutableState<TextLayoutResult?>,
    private val showMenu: MutableState<Boolean>,
    private val showImportDialog: MutableState<Boolean>,
    private val context: Context,
    private val showDeleteDialog: MutableState<Boolean>,
    private val dialogText: MutableState<String>,
    private val dialogFlag: MutableState<Boolean>,
    private val fileLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val textLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val pickedFlag: MutableState<Boolean>,
    private val selectedIndex: MutableState<Int?>,
    private val scope: CoroutineScope,
    private val scrollState: ScrollState,
    private val editorEnabled: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Status-bar icon appearance follows the background's luminance.
        val view = LocalView.current
        // Luminance is 0 for black and 1 for white; a white background gives 1.0, which is above
        // 0.5, so dark icons are requested.
        val isLight = MaterialTheme.colorScheme.background.luminance() > 0.5f
        // SideEffect runs after every successful composition, and remember reuses the effect
        // object until view or isLight changes.
        SideEffect(remember(view, isLight) { StatusBarIconEffect(view, isLight) })

        // safeDrawing insets keep content clear of system bars and display cutouts.
        Scaffold(
            topBar = TextExpanderTopBar(
                onAction, textValue, layoutResult, showMenu, showImportDialog, context, showDeleteDialog,
                dialogText, dialogFlag, fileLauncher, textLauncher, pickedFlag, selectedIndex,
            ),
            contentWindowInsets = WindowInsets.safeDrawing,
            content = TextExpanderScaffoldBottom(textValue, scope, scrollState, editorEnabled),
        )
    }
}
