/*
 * Overwrites the item's progress entry with the newest legacy progress value.
 */
package helium314.keyboard.settings.dialogs

fun updateLegacyDownloadProgress(downloadProgressMap: MutableMap<String, Float>, item: TranslationLanguageItem, prog: Float) {
    downloadProgressMap[item.code] = prog
}
