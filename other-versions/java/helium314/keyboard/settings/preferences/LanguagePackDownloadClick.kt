/*
 * Acts as the click action for the language pack download preference. If no download is available,
 * it opens the releases page in a browser. Otherwise it resets progress to zero, runs the download
 * on the IO dispatcher, then passes the result to finish along with the progress and dialog state.
 */
package helium314.keyboard.settings.preferences

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LanguagePackDownloadClick(
    private val downloadAvailable: Boolean,
    private val context: Context,
    private val scope: CoroutineScope,
    private val progress: MutableState<Float?>,
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!downloadAvailable) {
            // open the releases page in a browser instead
            val uri = Uri.parse("https://packs.example/language-packs/releases")
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            return
        }
        progress.value = 0f
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                // Each progress value is written by a coroutine launched in scope rather than
                // directly on the IO thread doing the download.
                download(context) { p -> scope.launch { progress.value = p } }
            }
            finish(context, progress, showDialog, result)
        }
    }
}
