package helium314.keyboard.latin.utils

import java.text.Normalizer

object WordTokenizer {
    /**
     * The form a word is looked up in: composed (NFC), typographic apostrophes as "'", and
     * without the spaces and punctuation around it.
     */
    @JvmStatic
    fun normalizeForLookup(word: String): String =
        Normalizer.normalize(word, Normalizer.Form.NFC).replace('\u2019', '\'')
            .trim { !it.isLetterOrDigit() }
}
