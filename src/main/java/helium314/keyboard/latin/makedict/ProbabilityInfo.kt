package helium314.keyboard.latin.makedict

/** How often a word was seen. */
class ProbabilityInfo(@JvmField val mCount: Int) {
    override fun equals(other: Any?) = other is ProbabilityInfo && mCount == other.mCount

    override fun hashCode() = mCount
}
