package helium314.keyboard.latin.makedict

/** A dictionary entry: the word, its flags and its count. */
class WordProperty(
    @JvmField val mWord: String,
    @JvmField val mIsNotAWord: Boolean,
    @JvmField val mIsBeginningOfSentence: Boolean,
    @JvmField val mProbabilityInfo: ProbabilityInfo,
)
