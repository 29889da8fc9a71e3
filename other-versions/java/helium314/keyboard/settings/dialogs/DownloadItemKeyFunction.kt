/*
 * Turns a list index into the key that the supplied function gives the item at that index.
 */
package helium314.keyboard.settings.dialogs

private class DownloadItemKeyFunction(
    private val key: (TranslationLanguageItem) -> Any,
    private val items: List<TranslationLanguageItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
