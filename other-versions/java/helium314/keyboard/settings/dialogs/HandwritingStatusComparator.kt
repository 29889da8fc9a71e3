/*
 * Ranks each item from 0 to 3 using its code's entries in two snapshot state maps, then compares
 * the ranks.
 */
package helium314.keyboard.settings.dialogs

import androidx.compose.runtime.snapshots.SnapshotStateMap
import helium314.keyboard.latin.handwriting.HandwritingModelImporter

// Orders items by status priority, highest first
class HandwritingStatusComparator(
    private val statusMap: SnapshotStateMap<String, HandwritingModelImporter.ModelComponentsStatus?>,
    private val downloadedMap: SnapshotStateMap<String, Boolean>
) : Comparator<HandwritingLanguageItem> {
    override fun compare(a: HandwritingLanguageItem, b: HandwritingLanguageItem): Int {
        fun getStatusPriority(item: HandwritingLanguageItem): Int {
            val status = statusMap[item.code]
            return when {
                status?.isComplete() == true -> 3
                // A true downloaded flag counts as ready even when the status map has no entry for
                // that code.
                status?.isReady() == true || downloadedMap[item.code] == true -> 2
                item.isEnabledSubtype -> 1
                else -> 0
            }
        }
        // Swapping the arguments sorts in descending order: a complete item (3) as a against an
        // enabled subtype (1) as b gives a negative result.
        return getStatusPriority(b).compareTo(getStatusPriority(a))
    }
}
