package helium314.keyboard.latin.dictionary

import android.content.Context
import helium314.keyboard.latin.makedict.ProbabilityInfo
import helium314.keyboard.latin.makedict.WordProperty
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * The user-history dictionary of one locale. Its words live in a text file in the app's files,
 * a line per word: the word, its count and, for entries that are no words, their flag
 * ("not_a_word", "beginning_of_sentence"), separated by tabs.
 */
class ExpandableBinaryDictionary(context: Context, locale: Locale) {
    @JvmField
    val mLock = ReentrantReadWriteLock()
    private val file = getFile(context, locale)
    private var words = LinkedHashMap<String, WordProperty>()
    private var loadedVersion: Long? = null

    private fun fileVersion() = if (file.exists()) file.lastModified() + file.length() else -1L

    /** Reads the file again when it changed since it was read. */
    fun reloadDictionaryIfRequired() {
        val lock = mLock.writeLock()
        lock.lock()
        try {
            if (loadedVersion == fileVersion()) return
            val read = LinkedHashMap<String, WordProperty>()
            if (file.exists()) file.forEachLine { line ->
                val parts = line.split('\t')
                val count = parts.getOrNull(1)?.toIntOrNull() ?: return@forEachLine
                val flags = parts.drop(2)
                read[parts[0]] = WordProperty(parts[0], "not_a_word" in flags, "beginning_of_sentence" in flags, ProbabilityInfo(count))
            }
            words = read
            loadedVersion = fileVersion()
        } finally {
            lock.unlock()
        }
    }

    fun rawExportAllWordProperties(): Array<WordProperty> = words.values.toTypedArray()

    /** Removes [word] and writes the file, on the dictionary thread. */
    fun removeUnigramEntryDynamically(word: String) {
        asyncExecuteTaskWithLock(mLock.writeLock()) {
            if (words.remove(word) != null) {
                file.writeText(words.values.joinToString("") { wp ->
                    val flags = (if (wp.mIsNotAWord) "\tnot_a_word" else "") +
                        (if (wp.mIsBeginningOfSentence) "\tbeginning_of_sentence" else "")
                    "${wp.mWord}\t${wp.mProbabilityInfo.mCount}$flags\n"
                })
                loadedVersion = fileVersion()
            }
        }
    }

    /** Forgets every word, in memory and on disk. */
    fun clear() {
        asyncExecuteTaskWithLock(mLock.writeLock()) {
            words = LinkedHashMap()
            file.delete()
            loadedVersion = fileVersion()
        }
    }

    companion object {
        const val FILE_PREFIX = "UserHistoryDictionary."

        @JvmField
        val DEFAULT_WORD_PROPERTIES_FOR_SYNC = arrayOf<WordProperty>()

        private val executor = Executors.newSingleThreadExecutor()

        fun getFile(context: Context, locale: Locale) = File(context.filesDir, "$FILE_PREFIX$locale.txt")

        /** Runs [task] on the dictionaries' thread while holding [lock]. */
        @JvmStatic
        fun asyncExecuteTaskWithLock(lock: Lock, task: () -> Unit) {
            executor.execute {
                lock.lock()
                try {
                    task()
                } finally {
                    lock.unlock()
                }
            }
        }
    }
}
