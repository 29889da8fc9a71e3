/*
 * Ends a legacy download for one item: its downloading flag is cleared and its progress entry
 * dropped, then success marks it downloaded and toasts its name, while failure leaves
 * downloadedMap untouched.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.widget.Toast

fun finishLegacyDownloadAlt(
    downloadingMap: MutableMap<String, Boolean>,
    item: TranslationLanguageItem,
    downloadProgressMap: MutableMap<String, Float>,
    success: Boolean,
    downloadedMap: MutableMap<String, Boolean>,
    context: Context
) {
    downloadingMap[item.code] = false
    downloadProgressMap.remove(item.code)
    if (success) {
        downloadedMap[item.code] = true
        Toast.makeText(context, "Downloaded ${item.displayName}", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show()
    }
}
