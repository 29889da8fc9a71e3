package helium314.keyboard.latin.utils

import android.content.Context

/**
 * The text form of the shortcuts that TextExpanderEntryFormatter writes: a header line
 * "=== name ===", an optional line "[image: uri]", the template, a blank line.
 */
object TextExpanderText {
    private val headerRegex = Regex("""^=== (.*) ===$""")
    private val imageRegex = Regex("""^\[image: (.*)]$""")

    class Diff(val added: List<String>, val replaced: List<String>, val removed: List<String>)

    class Result(val shortcuts: Map<String, TextExpanderUtils.ShortcutEntry>, val diff: Diff)

    /** The name as a header shows it. */
    fun displayName(shortcut: String) = shortcut.trim()

    /**
     * Reads [text] back into shortcuts, with their difference to [current] and warnings about
     * what was dropped or doubled (and, given a [context], about images that cannot be found).
     * Returns null for text that is not in this form.
     */
    fun parse(text: String, current: Map<String, TextExpanderUtils.ShortcutEntry>, context: Context?): Pair<Result, List<String>>? {
        val shortcuts = LinkedHashMap<String, TextExpanderUtils.ShortcutEntry>()
        val warnings = mutableListOf<String>()
        var name: String? = null
        val body = mutableListOf<String>()
        fun finish() {
            val shortcut = name ?: return
            val image = body.firstOrNull()?.let { imageRegex.find(it) }?.groupValues?.get(1)
            val template = body.drop(if (image != null) 1 else 0).joinToString("\n").trimEnd('\n')
            if (template.isEmpty() && image == null) warnings.add("empty shortcut dropped: $shortcut")
            else {
                if (shortcuts.put(shortcut, TextExpanderUtils.ShortcutEntry(template, image)) != null)
                    warnings.add("shortcut defined twice, the last one kept: $shortcut")
                if (image != null && context != null && !TextExpanderImageUtils.imageExists(context, image))
                    warnings.add("image not found: $image")
            }
            body.clear()
        }
        for (line in text.lines()) {
            val header = headerRegex.find(line)
            if (header != null) {
                finish()
                name = header.groupValues[1].trim().ifEmpty { return null }
            } else if (name == null) {
                if (line.isNotBlank()) return null // text before the first shortcut
            } else body.add(line)
        }
        finish()
        val diff = Diff(
            added = shortcuts.keys.filter { it !in current },
            replaced = shortcuts.keys.filter { it in current && current[it] != shortcuts[it] },
            removed = current.keys.filter { it !in shortcuts },
        )
        return Result(shortcuts, diff) to warnings
    }
}
