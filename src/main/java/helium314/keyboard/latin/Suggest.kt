package helium314.keyboard.latin

/** Makes suggestions from the dictionaries. */
class Suggest {
    // next-word suggestions by previous word, valid until the dictionaries change
    private val nextWordSuggestionsCache = HashMap<String, List<String>>()

    fun clearNextWordSuggestionsCache() {
        nextWordSuggestionsCache.clear()
    }
}
