/*
 * Renders one shortcut entry as a text block: a heading with its display name, an optional image
 * line, then the template.
 */
package helium314.keyboard.latin.utils

class TextExpanderEntryFormatter : (Map.Entry<String, TextExpanderUtils.ShortcutEntry>) -> CharSequence {
    override fun invoke(entry: Map.Entry<String, TextExpanderUtils.ShortcutEntry>): CharSequence {
        val shortcut = entry.key
        val value = entry.value
        val imageBlock = if (!value.imageUri.isNullOrBlank()) "[image: ${value.imageUri}]\n" else ""
        // Trimming trailing newlines from the template makes every block end with exactly one
        // blank line.
        return "=== ${TextExpanderText.displayName(shortcut)} ===\n$imageBlock${
            value.template.trimEnd('\n')
        }\n\n"
    }
}
