/*
 * Sorts items by status priority, then alphabetically by display name within each priority.
 */
package helium314.keyboard.settings.dialogs

class HandwritingNameComparator(
    private val baseComparator: HandwritingStatusComparator
) : Comparator<HandwritingLanguageItem> {
    override fun compare(a: HandwritingLanguageItem, b: HandwritingLanguageItem): Int {
        val statusComparison = baseComparator.compare(a, b)
        // Any nonzero status result wins, so names only break ties.
        if (statusComparison != 0) return statusComparison
        return compareValues(a.displayName, b.displayName)
    }
}
