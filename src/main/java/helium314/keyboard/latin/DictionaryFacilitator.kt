/*
 * Builds one dictionary group per locale, each using a new ExpandableBinaryDictionary as its
 * history dictionary, and clears history across all groups.
 */
package helium314.keyboard.latin

import android.content.Context
import helium314.keyboard.latin.dictionary.ExpandableBinaryDictionary
import java.util.Locale

/** The keyboard's dictionaries: a group per locale of its subtypes. */
class DictionaryFacilitator(context: Context, locales: List<Locale>) {
    val dictionaryGroups = locales.map { DictionaryGroup(it, ExpandableBinaryDictionary(context, it)) }
    val sessionWordBoost: SessionWordBoost? = SessionWordBoost()

    fun clearUserHistoryDictionary(context: Context) {
        // Each group returns its history dictionary for HISTORY, so every group's dictionary is
        // cleared.
        dictionaryGroups.forEach { it.getSubDict(DictionaryGroup.HISTORY)?.clear() }
    }
}

class DictionaryGroup(val locale: Locale, private val historyDictionary: ExpandableBinaryDictionary) {
    /**
     * Only the HISTORY type maps to a dictionary, and any other type string gives null.
     */
    fun getSubDict(type: String): ExpandableBinaryDictionary? = if (type == HISTORY) historyDictionary else null

    companion object {
        const val HISTORY = "history"
    }
}

/** Words boosted for this input session. */
class SessionWordBoost {
    private val boostedWords = HashSet<String>()

    /**
     * Removing a word that is not in the set leaves it unchanged.
     */
    fun removeWord(word: String) {
        boostedWords.remove(word)
    }
}
