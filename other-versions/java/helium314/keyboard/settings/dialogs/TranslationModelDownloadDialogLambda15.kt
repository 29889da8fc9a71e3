/*
 * Turns method calls made on a dynamic proxy into download updates, each launched in the given
 * scope on the main dispatcher. The helpers therefore run after invoke returns, not inside the
 * calling thread.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Receives the callbacks of the legacy download API through a dynamic proxy
class TranslationModelDownloadDialogLambda15(
    private val scope: CoroutineScope,
    private val progress: Map<*, *>,
    private val item: TranslationLanguageItem,
    private val status: Map<*, *>,
    private val fallback: Map<*, *>,
    private val context: Context
) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any>?): Any? {
        when {
            method.name == "onProgress" -> {
                // A missing or non-numeric first argument becomes 0f, and any Number is widened or
                // narrowed to Float, so an Integer 1 becomes 1.0f.
                val progressValue = (args?.firstOrNull() as? Number)?.toFloat() ?: 0f
                scope.launch(Dispatchers.Main) {
                    tryLegacyDownloadProgressCallback(progress, item, progressValue)
                }
                return null
            }
            // Completion is accepted under either of two method names, so one handler serves both
            // callback shapes.
            method.name == "onComplete" || method.name == "invoke" -> {
                // A missing or non-Boolean first argument is treated as a failed download.
                val success = args?.firstOrNull() as? Boolean ?: false
                scope.launch(Dispatchers.Main) {
                    tryLegacyDownloadCompleteCallback(status, item, progress, success, fallback, context)
                }
                return null
            }
        }
        // Calls to any other method name do nothing and return null.
        return null
    }
}
