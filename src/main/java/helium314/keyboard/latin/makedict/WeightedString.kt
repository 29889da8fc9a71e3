/*
 * Pairs a word with its ProbabilityInfo and compares instances by both fields.
 */
package helium314.keyboard.latin.makedict

import java.util.Arrays

class WeightedString(
    @JvmField val mWord: String,
    @JvmField val mProbabilityInfo: ProbabilityInfo
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WeightedString) return false
        return mWord == other.mWord && mProbabilityInfo == other.mProbabilityInfo
    }

    /**
     * Hashes the same two fields that equals compares, so equal instances get equal hashes.
     */
    override fun hashCode() = Arrays.hashCode(arrayOf(mWord, mProbabilityInfo))
}
