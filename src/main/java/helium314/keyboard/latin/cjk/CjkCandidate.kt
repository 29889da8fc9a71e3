package helium314.keyboard.latin.cjk

/**
 * Single candidate displayed in CJK candidate strip.
 */
data class CjkCandidate @JvmOverloads constructor(
    val index: Int,
    val text: String,
    val comment: String? = null,
)
