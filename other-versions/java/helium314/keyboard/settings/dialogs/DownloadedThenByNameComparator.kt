/*
 * Sorts items by download rank first, then breaks ties by display name compared without regard to
 * case.
 */
package helium314.keyboard.settings.dialogs

import java.util.Comparator
import java.util.Locale

private class DownloadedThenByNameComparator(
    private val thenBy: DownloadedLanguageComparator
) : Comparator<TranslationLanguageItem> {
    override fun compare(a: TranslationLanguageItem, b: TranslationLanguageItem): Int {
        val primary = thenBy.compare(a, b)
        if (primary != 0) return primary
        // Lowercasing under Locale.ROOT keeps the order the same whatever the device locale is.
        return a.displayName.lowercase(Locale.ROOT)
            .compareTo(b.displayName.lowercase(Locale.ROOT))
    }
}
