/*
 * Answers every index with null, but reads the item first, so an out-of-range index still throws.
 */
package helium314.keyboard.settings.dialogs

private class DownloadItemPlaceholderFunction(
    private val items: List<TranslationLanguageItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        @Suppress("UNUSED_VARIABLE")
        val placeholder = items[index]
        return null
    }
}
