/*
 * Finishes a plugin download: clears the download UI state, imports the temp file, reports the
 * result, and on success ends the process two seconds later.
 */
package helium314.keyboard.settings.preferences

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.cjk.CjkPluginLoader
import helium314.keyboard.settings.FeedbackManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun finishCjkPluginDownload(
    downloaded: Boolean,
    ctx: android.content.Context,
    tempFile: File,
    onSuccess: (() -> Unit)?,
    scope: CoroutineScope,
    isDownloading: MutableState<Boolean>,
    downloadProgress: MutableFloatState,
    showDialog: MutableState<Boolean>
) {
    // Resetting the state first closes the progress dialog on every outcome, failure included.
    isDownloading.value = false
    downloadProgress.floatValue = 0f
    showDialog.value = false
    if (downloaded) {
        if (CjkPluginLoader.importPluginFromTempFile(ctx, tempFile)) {
            FeedbackManager.message(ctx, R.string.load_cjk_plugin_success)
            onSuccess?.invoke()
            // The exit runs in its own coroutine, so the success message can show before the
            // process ends.
            scope.launch {
                delay(2000)
                Runtime.getRuntime().exit(0)
            }
        } else {
            FeedbackManager.message(ctx, R.string.load_cjk_plugin_failed)
        }
    } else {
        FeedbackManager.message(ctx, R.string.load_cjk_plugin_failed)
    }
}
