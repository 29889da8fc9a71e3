/*
 * Bridges translation-model download callbacks for one language item into shared maps keyed by its
 * code, so the UI state can follow progress and completion. Every callback is posted through scope
 * onto the main dispatcher, so the handlers change the maps on the main thread rather than the
 * caller's thread.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import helium314.keyboard.latin.translation.ITranslationProvider
import helium314.keyboard.latin.translation.TranslationModelDownloadListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ModernDownloadListener(
    private val context: Context,
    private val provider: ITranslationProvider,
    private val item: TranslationLanguageItem,
    private val downloadProgressMap: MutableMap<String, Float>,
    private val downloadingMap: MutableMap<String, Boolean>,
    private val downloadedMap: MutableMap<String, Boolean>,
    private val scope: CoroutineScope
) : TranslationModelDownloadListener {
    /**
     * Delegates with a null error message, so a failure reported here never takes the legacy
     * fallback path.
     */
    override fun onComplete(success: Boolean) = onComplete(success, null)
    override fun onComplete(success: Boolean, errorMessage: String?) {
        scope.launch(Dispatchers.Main) {
            handleModernDownloadComplete(
                downloadProgressMap, item, success, downloadingMap, downloadedMap,
                context, errorMessage, provider, scope
            )
        }
    }
    override fun onProgress(progress: Float) {
        scope.launch(Dispatchers.Main) {
            handleModernDownloadProgress(downloadProgressMap, item, progress)
        }
    }
}
