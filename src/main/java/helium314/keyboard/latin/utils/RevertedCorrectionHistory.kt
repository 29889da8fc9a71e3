package helium314.keyboard.latin.utils

import android.util.LruCache
import java.util.Locale

/**
 * In-memory record of reverted autocorrections, keyed by the normalized typed word.
 */
object RevertedCorrectionHistory {
    private const val MAX_ENTRIES = 30
    /**
     * Holds at most 30 typed words; the least recently used key is evicted first.
     */
    val cache = LruCache<String, MutableSet<String>>(MAX_ENTRIES)

    /**
     * For example " Teh " becomes "teh"; null becomes the empty string.
     */
    fun normalize(sequence: CharSequence?): String =
        sequence?.toString()?.trim()?.lowercase(Locale.ROOT).orEmpty()

    /**
     * Returns true if a revert of [correction] back to [typed] is remembered.
     */
    fun isRecentlyReverted(typed: String?, correction: String?): Boolean = synchronized(this) {
        val key = normalize(typed)
        // A blank or null typed word never matches.
        if (key.isEmpty()) return false
        cache.get(key)?.contains(normalize(correction)) == true
    }
}
