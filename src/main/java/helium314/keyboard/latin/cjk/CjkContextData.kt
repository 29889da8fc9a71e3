/*
 * One snapshot of engine composition state: preedit, candidates, selected index and paging flags.
 */
package helium314.keyboard.latin.cjk

data class CjkContextData(
    val preedit: String = "",
    val candidates: List<CjkCandidate> = emptyList(),
    val selectedIndex: Int = 0,
    val hasPrevPage: Boolean = false,
    val hasNextPage: Boolean = false
)
