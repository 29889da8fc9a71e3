/*
 * Keeps a thread-safe in-memory map from normalized word to counts of accepted and rejected
 * gesture candidates, saved as a tab-separated file. The constructor loads that file, drops
 * entries older than the age limit and trims the map to the entry cap. recordPick and recordChoice
 * update one entry atomically, mark the map dirty and evict the least recently used words.
 * flushIfDirty writes a temporary file and renames it over the real one. getInstance shares one
 * lazily created instance.
 */
package helium314.keyboard.latin.personalization

import android.app.Service
import helium314.keyboard.latin.utils.Log
import helium314.keyboard.latin.utils.WordTokenizer
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Per-word counts of accepted and rejected gesture candidates.
 *
 * Storage: `context.filesDir/gesture_word_bias.dat` as a TSV file:
 *   key <TAB> picks <TAB> rejects <TAB> lastMs
 */
class GestureWordBias(private val file: File) {

    /**
     * How often the user accepted vs. rejected a candidate, and when it was last used.
     * `picks` saturates at [MAX_PICKS] and `rejects` at [MAX_REJECTS].
     */
    class Entry(
        var picks: Int,
        var rejects: Int,
        var lastMs: Long,
    ) {
        /**
         * Equality and hash use all three mutable fields, so both change whenever an entry's
         * counts or lastMs are updated.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Entry) return false
            if (picks != other.picks) return false
            if (rejects != other.rejects) return false
            if (lastMs != other.lastMs) return false
            return true
        }

        override fun hashCode(): Int {
            var result = picks
            result = 31 * result + rejects
            result = 31 * result + lastMs.hashCode()
            return result
        }

        override fun toString(): String =
            "Entry(picks=$picks, rejects=$rejects, lastMs=$lastMs)"
    }

    /**
     * Keys added by the record methods come from key(), so they never contain tabs or line breaks
     * and each fits in one TSV field.
     */
    private val entries = ConcurrentHashMap<String, Entry>()

    private val saveLock = Object()

    /**
     * Set by the record methods and by loading when stale entries were dropped; flushIfDirty reads
     * it and clears it.
     */
    @Volatile
    private var dirty = false

    init {
        if (file.isFile) {
            try {
                file.forEachLine { line ->
                    val parts = line.split('\t')
                    // A line without exactly four fields, with an empty key or with an unparsable
                    // number is skipped alone; counts outside the range are clamped rather than
                    // rejected.
                    if (parts.size == 4 && parts[0].isNotEmpty()) {
                        val p = parts[1].toIntOrNull()?.coerceIn(0, MAX_PICKS) ?: return@forEachLine
                        val r = parts[2].toIntOrNull()?.coerceIn(0, MAX_REJECTS) ?: return@forEachLine
                        val t = parts[3].toLongOrNull() ?: return@forEachLine
                        entries[parts[0]] = Entry(p, r, t)
                    }
                }
                // Drop entries older than MAX_AGE_MS at load time.
                val cutoff = System.currentTimeMillis() - MAX_AGE_MS
                var anyDropped = false
                val iterator = entries.values.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().lastMs < cutoff) {
                        iterator.remove()
                        anyDropped = true
                    }
                }
                // Marking the map dirty makes the next flush rewrite the file without the dropped
                // lines.
                if (anyDropped) dirty = true
                while (entries.size > MAX_ENTRIES) evictIfNeeded()
            } catch (e: Exception) {
                Log.w(TAG, "Failed to load gesture bias, ignoring it", e)
                entries.clear()
            }
        }
    }

    /**
     * Evict the least recently used entries while the map holds more than [MAX_ENTRIES].
     */
    private fun evictIfNeeded() {
        while (entries.size > MAX_ENTRIES) {
            // Each pass scans the whole map for the smallest lastMs, so trimming costs a full scan
            // per removed key.
            val oldestKey = entries.entries.minByOrNull { it.value.lastMs }?.key ?: break
            entries.remove(oldestKey)
        }
    }

    /**
     * Record that the user accepted a candidate for the given pick.
     * Empty / unreasonable picks are skipped.
     */
    fun recordPick(pickWord: String?) {
        // key returns null for text with tabs or line breaks, or whose normalized length is
        // outside 2 to 64, and such words are ignored.
        val key = pickWord?.let { key(it) } ?: return
        val now = System.currentTimeMillis()
        // compute makes the read-modify-write atomic per key; a word's first pick creates picks=1,
        // rejects=0.
        entries.compute(key) { _, old ->
            val entry = old ?: Entry(0, 0, now)
            entry.picks = (entry.picks + 1).coerceAtMost(MAX_PICKS)
            entry.lastMs = now
            entry
        }
        dirty = true
        evictIfNeeded()
    }

    /**
     * Record that the user rejected the candidate [pickWord] in favour of [actualWord].
     */
    fun recordChoice(pickWord: String?, actualWord: String?) {
        val key = pickWord?.let { key(it) } ?: return
        val now = System.currentTimeMillis()
        entries.compute(key) { _, old ->
            val entry = old ?: Entry(0, 0, now)
            // Rejections saturate at MAX_REJECTS, so a count of 1000 stays 1000 on further
            // rejections.
            entry.rejects = (entry.rejects + 1).coerceAtMost(MAX_REJECTS)
            entry.lastMs = now
            entry
        }
        dirty = true
        evictIfNeeded()
    }

    /**
     * Persist outstanding updates. On failure the bias stays dirty so a later call retries.
     */
    fun flushIfDirty() {
        if (!dirty) return
        var ok = false
        // Clearing the flag before writing means a record call made during the save sets it again,
        // so that update is written by a later flush instead of being lost.
        dirty = false
        synchronized(saveLock) {
            try {
                file.parentFile?.mkdirs()
                // Writing to a sibling temporary file first leaves the existing file untouched if
                // writing fails partway.
                val tmp = File(file.parentFile, file.name + ".tmp")
                tmp.bufferedWriter(Charsets.UTF_8).use { w ->
                    entries.forEach { (k, v) ->
                        w.write(k)
                        w.write('\t'.code)
                        w.write(v.picks.toString())
                        w.write('\t'.code)
                        w.write(v.rejects.toString())
                        w.write('\t'.code)
                        w.write(v.lastMs.toString())
                        w.newLine()
                    }
                }
                // When the first rename fails, the old file is deleted and the rename retried; a
                // second failure throws, which is caught below.
                if (!tmp.renameTo(file)) {
                    file.delete()
                    if (!tmp.renameTo(file))
                        throw IOException("cannot replace ${file.name}")
                }
                ok = true
            } catch (e: Exception) {
                Log.w(TAG, "Failed to save gesture bias", e)
            }
        }
        // Restoring the flag after any failure lets a later call retry the whole save.
        if (!ok) dirty = true
    }

    companion object {

        fun key(w: String): String? {
            // Tabs and line breaks are rejected before normalizing because they would break the
            // one-line-per-entry TSV format.
            for (c in w) if (c == '\t' || c == '\n' || c == '\r') return null
            val s = WordTokenizer.normalizeForLookup(w).lowercase(Locale.ROOT)
            if (s.length < 2 || s.length > 64) return null
            return s
        }

        private const val TAG = "GestureWordBias"

        private const val MAX_ENTRIES = 500
        private const val MAX_AGE_MS = 60L * 24 * 60 * 60 * 1000 // 60 days

        private const val MAX_PICKS = 1000
        private const val MAX_REJECTS = 1000

        @Volatile
        private var instance: GestureWordBias? = null

        /**
         * The volatile field and the second null check inside the lock ensure that only one
         * instance is created; the first caller's filesDir fixes the file used afterwards.
         */
        fun getInstance(context: Service): GestureWordBias =
            instance ?: synchronized(this) {
                instance ?: GestureWordBias(File(context.filesDir, "gesture_word_bias.dat")).also {
                    instance = it
                }
            }
    }
}
