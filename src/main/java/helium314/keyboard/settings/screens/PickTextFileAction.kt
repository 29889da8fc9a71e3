package helium314.keyboard.settings.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class PickTextFileAction(
    private val launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu closes before the picker opens, and any text MIME type is accepted.
        state.value = false
        launcher.launch(arrayOf("text/*"))
    }
}
