/*
 * Adapts a Boolean completion callback into a coroutine on the main dispatcher. The coroutine
 * passes the success flag, together with the shared progress, status and fallback maps, the item
 * and the context, to tryLegacyDownloadFinishCallback.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TranslationModelDownloadDialogLambda16(
    private val scope: CoroutineScope,
    private val progress: Map<*, *>,
    private val item: TranslationLanguageItem,
    private val status: Map<*, *>,
    private val fallback: Map<*, *>,
    private val context: Context
) : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        scope.launch(Dispatchers.Main) {
            tryLegacyDownloadFinishCallback(progress, item, status, success, fallback, context)
        }
    }
}
