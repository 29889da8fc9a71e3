package helium314.keyboard.latin.utils

import android.content.Context
import org.json.JSONObject

/** The text expander's shortcuts, stored as JSON in the preference pref_text_expander_data. */
object TextExpanderUtils {
    /**
     * What a shortcut expands to: a template and an optional image. It is a map of its two fields
     * so that org.json writes it as an object.
     */
    data class ShortcutEntry(val template: String, val imageUri: String? = null) : AbstractMap<String, String?>() {
        override val entries: Set<Map.Entry<String, String?>>
            get() = mapOf(TEMPLATE to template, IMAGE_URI to imageUri).entries
    }

    private const val TEMPLATE = "template"
    private const val IMAGE_URI = "imageUri"

    @Volatile
    private var cache: Map<String, ShortcutEntry>? = null

    fun getShortcuts(context: Context): Map<String, ShortcutEntry> =
        cache ?: parseShortcutsJson(context.prefs().getString("pref_text_expander_data", null) ?: "{}").also { cache = it }

    fun clearCache() {
        cache = null
    }

    /** Reads {"shortcuts": {name: {"template": ..., "imageUri": ...}}}; anything unreadable gives no shortcuts. */
    fun parseShortcutsJson(json: String): Map<String, ShortcutEntry> {
        val shortcuts = LinkedHashMap<String, ShortcutEntry>()
        val all = runCatching { JSONObject(json).optJSONObject("shortcuts") }.getOrNull() ?: return shortcuts
        for (name in all.keys()) {
            val entry = all.optJSONObject(name) ?: continue
            shortcuts[name] = ShortcutEntry(entry.optString(TEMPLATE), if (entry.isNull(IMAGE_URI)) null else entry.optString(IMAGE_URI))
        }
        return shortcuts
    }
}
