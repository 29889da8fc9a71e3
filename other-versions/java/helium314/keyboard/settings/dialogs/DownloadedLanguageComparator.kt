/*
 * Orders language items with code "en" first, then codes mapped to true in the downloaded map,
 * then the rest; a missing key counts as not downloaded, and items of equal rank compare as zero.
 */
package helium314.keyboard.settings.dialogs

import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.util.Comparator

internal class DownloadedLanguageComparator(
    private val downloadedMap: SnapshotStateMap<String, Boolean>
) : Comparator<TranslationLanguageItem> {
    override fun compare(
        a: TranslationLanguageItem, b: TranslationLanguageItem
    ): Int {
        val aRank = when {
            a.code == "en" -> 2
            downloadedMap[a.code] == true -> 1
            else -> 0
        }
        val bRank = when {
            b.code == "en" -> 2
            downloadedMap[b.code] == true -> 1
            else -> 0
        }
        // Comparing b to a puts higher ranks first: a rank 1 and b rank 0 give -1.
        return bRank.compareTo(aRank)
    }
}
