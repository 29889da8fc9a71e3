/*
 * Resolves a finished modern download for one item. The progress entry is removed first in every
 * case. Success sets downloading to false and downloaded to true, while failure either hands off
 * to the legacy path or clears downloading and reports the error.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.widget.Toast
import helium314.keyboard.latin.translation.ITranslationProvider
import kotlinx.coroutines.CoroutineScope

fun handleModernDownloadComplete(
    downloadProgressMap: MutableMap<String, Float>,
    item: TranslationLanguageItem,
    success: Boolean,
    downloadingMap: MutableMap<String, Boolean>,
    downloadedMap: MutableMap<String, Boolean>,
    context: Context,
    errorMessage: String?,
    provider: ITranslationProvider,
    scope: CoroutineScope
) {
    downloadProgressMap.remove(item.code)
    if (success) {
        downloadingMap[item.code] = false
        downloadedMap[item.code] = true
        Toast.makeText(context, "Downloaded ${item.displayName}", Toast.LENGTH_SHORT).show()
    } else {
        // provider lacks the modern download API: try the legacy download, then the browser
        if (errorMessage == "Unsupported" || (errorMessage?.contains("abstract method") == true)) {
            if (!tryLegacyDownload(context, provider, item, downloadProgressMap, downloadingMap, downloadedMap, scope)) {
                tryFallbackToBrowser(downloadingMap, item, downloadProgressMap, context)
            }
            // Returning here skips the downloading reset below, leaving that flag to the legacy or
            // browser path.
            return
        }
        downloadingMap[item.code] = false
        // An error message of "timeout" shows "Download failed: timeout"; a null or blank message
        // shows just "Download failed".
        Toast.makeText(context, "Download failed" + (if (!errorMessage.isNullOrBlank()) ": $errorMessage" else ""), Toast.LENGTH_SHORT).show()
    }
}
