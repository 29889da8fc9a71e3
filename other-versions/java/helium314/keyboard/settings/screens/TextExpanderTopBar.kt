/*
 * Composable body that emits a TopAppBar for the text expander editor, with a shared title lambda.
 * It hands the editor states and the import and export launchers to two remembered composable
 * lambdas. The navigation icon receives the back callback and the stored, edited, changed and
 * saved states. The actions receive the context, both launchers, and the dialog, import, export,
 * file name and result states.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda

class TextExpanderTopBar(
    private val onNavigateBack: (Any?) -> Unit,
    private val storedState: MutableState<*>,
    private val editedState: MutableState<*>,
    private val changedState: MutableState<*>,
    private val savedState: MutableState<*>,
    private val context: Context,
    private val showDialogState: MutableState<*>,
    private val importState: MutableState<*>,
    private val exportState: MutableState<*>,
    private val importLauncher: ManagedActivityResultLauncher<*, *>,
    private val exportLauncher: ManagedActivityResultLauncher<*, *>,
    private val fileNameState: MutableState<*>,
    private val resultState: MutableState<*>,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // When the low two bits of changed equal 2 and skipping is allowed, the previous bar is
        // kept through skipToGroupEnd.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            // rememberComposableLambda keeps one lambda instance per key across recompositions and
            // updates its captured values instead of allocating a new one.
            val navigationIcon = rememberComposableLambda(
                2037630697,
                true,
                TextExpanderTextEditorKtExternalSyntheticLambda21(
                    onNavigateBack,
                    storedState,
                    editedState,
                    changedState,
                    savedState,
                ),
            )
            val actions = rememberComposableLambda(
                -1540984238,
                true,
                TextExpanderTextEditorKtExternalSyntheticLambda22(
                    context,
                    storedState,
                    showDialogState,
                    importState,
                    editedState,
                    exportState,
                    importLauncher,
                    exportLauncher,
                    fileNameState,
                    resultState,
                ),
            )
            TopAppBar(
                title = `ComposableSingletons$TextExpanderTextEditorKt`.`lambda$1907766119`,
                navigationIcon = navigationIcon,
                actions = actions,
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
