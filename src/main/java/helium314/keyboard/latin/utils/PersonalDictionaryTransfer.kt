package helium314.keyboard.latin.utils

import android.content.ContentValues
import android.content.Context
import android.provider.UserDictionary
import java.io.BufferedReader
import java.io.IOException
import java.io.Writer
import java.util.Locale

/**
 * Format-only logic for sharing the personal dictionary between the Android [UserDictionary]
 * provider and text files.
 *
 * File format: plain text, one entry per line with tab separated columns
 * (`word<TAB>shortcut<TAB>locale`, empty shortcut/locale when unset). Lines starting
 * with `#` are comments, except the optional header line `# Gboard Dictionary format: <columns>`
 * which this type understands (columns joined by tabs or any whitespace). This type's own
 * exports always use the tab separated variant.
 */
object PersonalDictionaryTransfer {

    data class Entry(val word: String, val shortcut: String?, val locale: String?)

    /**
     * Parses [reader] into a list of entries. A Gboard style header
     * (`# Gboard Dictionary format: ...`) declares which columns are present, other lines are
     * parsed as positional tab separated columns. The reader is not closed.
     * Locale tags without `_` are normalized to their `Locale.toString()` spelling; empty, `all`
     * or unresolvable tags are mapped to null.
     */
    @Throws(IOException::class)
    fun parse(reader: BufferedReader): ArrayList<Entry> {
        val result = arrayListOf<Entry>()
        /**
         * Default positional layout is word, shortcut, locale; a header can remap these, and -1
         * marks a column as absent.
         */
        var wordColumn = 0
        var shortcutColumn = 1
        var localeColumn = 2
        reader.lineSequence().forEach { line ->
            if (line.startsWith("#")) {
                if (line.startsWith(GBOARD_HEADER)) {
                    // The header is split on tabs if the line has any, otherwise on runs of
                    // whitespace.
                    val columns = line.substring(GBOARD_HEADER.length).trim()
                        .split(if ("\t" in line) Regex("\t") else Regex("\\s+"))
                        .map { it.trim() }
                    val word = columns.indexOf("word")
                    // A header without a "word" column leaves the current column mapping
                    // unchanged.
                    if (word != -1) {
                        wordColumn = word
                        shortcutColumn = columns.indexOf("shortcut")
                        // "language_tag" wins over "locale"; if neither is present the locale
                        // column becomes -1.
                        localeColumn = columns.indexOf("language_tag").takeIf { it != -1 }
                            ?: columns.indexOf("locale")
                    }
                }
                return@forEach
            }
            // Data lines are always split on tabs only, whatever separator the header used.
            val columns = line.split("\t")
            val word = columns.getOrNull(wordColumn).orEmpty()
            // Empty and blank-word lines are skipped, as are rows too short to reach the word
            // column.
            if (word.isBlank()) return@forEach
            val shortcut = if (shortcutColumn == -1) null
            else columns.getOrNull(shortcutColumn)?.takeIf { it.isNotBlank() }
            // Locale spellings vary between exporters: "es", "es_CL" (same as Locale.toString())
            // or BCP-47 "es-CL" which is the same as "es_CL". Anything that does not resolve to a
            // well-formed locale ("all", free text) falls back to null.
            val rawLocale = if (localeColumn == -1) "" else columns.getOrNull(localeColumn)?.trim().orEmpty()
            val locale = if (rawLocale.isEmpty() || rawLocale == "all") null
                else if ('_' in rawLocale) rawLocale
                else try {
                    // For example "es-CL" becomes "es_CL"; an ill-formed tag yields an empty
                    // locale, which maps to null.
                    Locale.forLanguageTag(rawLocale).toString().ifEmpty { null }
                } catch (e: Exception) {
                    null
                }
            result.add(Entry(word, shortcut, locale))
        }
        return result
    }

    private const val GBOARD_HEADER = "# Gboard Dictionary format:"

    /**
     * Writes a header line followed by [entries] to [writer] and returns the number of written
     * rows. The writer is not closed.
     */
    @Throws(IOException::class)
    fun write(entries: Sequence<Entry>, writer: Writer): Int {
        var count = 0
        // The column names here are ones parse recognizes, so its own exports re-import with the
        // same mapping.
        writer.write("$GBOARD_HEADER word\tshortcut\tlocale\n")
        entries.forEach { entry ->
            writer.write("${entry.word}\t${entry.shortcut.orEmpty()}\t${entry.locale.orEmpty()}\n")
            // The header line is not counted.
            count++
        }
        return count
    }

    /**
     * Lists all entries of the user dictionary, sorted by descending frequency.
     */
    fun readAll(context: Context): List<Entry> {
        val result = mutableListOf<Entry>()
        // A null cursor yields an empty list.
        context.contentResolver.query(
            UserDictionary.Words.CONTENT_URI,
            arrayOf(UserDictionary.Words.WORD, UserDictionary.Words.SHORTCUT, UserDictionary.Words.LOCALE),
            null, null, UserDictionary.Words.FREQUENCY + " DESC",
        )?.use { cursor ->
            val wordIndex = cursor.getColumnIndexOrThrow(UserDictionary.Words.WORD)
            val shortcutIndex = cursor.getColumnIndexOrThrow(UserDictionary.Words.SHORTCUT)
            val localeIndex = cursor.getColumnIndexOrThrow(UserDictionary.Words.LOCALE)
            while (cursor.moveToNext()) {
                // Rows with a null word are skipped; empty shortcut or locale become null, as in
                // parse, so equal entries compare equal.
                result.add(Entry(
                    word = cursor.getString(wordIndex) ?: continue,
                    shortcut = cursor.getString(shortcutIndex)?.takeIf { it.isNotEmpty() },
                    locale = cursor.getString(localeIndex)?.takeIf { it.isNotEmpty() },
                ))
            }
        }
        return result
    }

    /**
     * Inserts [entries], optionally skipping entries already present (exact match on word,
     * shortcut and locale), and returns the number of rows added.
     *
     * A bulk insert is tried first; if it fails, the entries are inserted one by one.
     */
    fun insert(context: Context, entries: ArrayList<Entry>, skipExisting: Boolean): Int {
        var entries = entries
        if (skipExisting) {
            // Entry is a data class, so membership means word, shortcut and locale all match.
            val existing = readAll(context).toSet()
            entries = entries.filterNotTo(ArrayList()) { it in existing }
            // Duplicates within the imported list are dropped too, but only when skipExisting is
            // set.
            entries = ArrayList(entries.distinct())
        }
        if (entries.isEmpty()) return 0
        val values = entries.map { item ->
            ContentValues(5).apply {
                put(UserDictionary.Words.WORD, item.word)
                // Every imported word gets frequency 250 and app id 0.
                put(UserDictionary.Words.FREQUENCY, 250)
                put(UserDictionary.Words.LOCALE, item.locale)
                put(UserDictionary.Words.APP_ID, 0)
                put(UserDictionary.Words.SHORTCUT, item.shortcut)
            }
        }
        return try {
            // The count comes from the provider's bulkInsert result.
            context.contentResolver.bulkInsert(UserDictionary.Words.CONTENT_URI, values.toTypedArray())
        } catch (e: Exception) {
            Log.e(TAG, "Bulk insert failed, falling back to one-by-one insert", e)
            var inserted = 0
            values.forEach { row ->
                try {
                    context.contentResolver.insert(UserDictionary.Words.CONTENT_URI, row)
                    // Only inserts that did not throw are counted.
                    inserted++
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to add a word", e)
                }
            }
            inserted
        }
    }

    private const val TAG = "PersonalDictionary"
}
