/*
 * Groups stored items by kind into six lists, alongside separate total data and cache sizes in
 * bytes.
 */
package helium314.keyboard.latin.utils

data class StorageOverview(
    val totalDataBytes: Long,
    val totalCacheBytes: Long,
    val plugins: List<StorageItem>,
    val translationModels: List<StorageItem>,
    val handwritingModels: List<StorageItem>,
    val languagePacks: List<StorageItem>,
    val dictionaries: List<StorageItem>,
    val cacheItems: List<StorageItem>,
)
