/*
 * Holds a word learned in one locale, together with its count.
 */
package helium314.keyboard.latin

import java.util.Locale

data class LearnedWord(val word: String, val locale: Locale, val count: Int)
