/*
 * Records the latest progress under the item code, replacing earlier values.
 */
package helium314.keyboard.settings.dialogs

fun handleModernDownloadProgress(downloadProgressMap: MutableMap<String, Float>, item: TranslationLanguageItem, progress: Float) { downloadProgressMap[item.code] = progress }
