/*
 * Keeps up to 30 GIF items, newest first, as one JSON array string in shared preferences.
 * addRecent reads the list through getRecents, drops any entry with the same id, puts the new item
 * first, trims the list and rewrites it. getRecents parses the string back into GifItem objects.
 */
package helium314.keyboard.latin.gif

import android.content.Context
import com.leanbitlab.leantype.gif.GifItem
import helium314.keyboard.latin.utils.DeviceProtectedUtils
import helium314.keyboard.latin.utils.prefs
import org.json.JSONArray
import org.json.JSONObject

object GifRecentManager {

    @JvmStatic
    fun addRecent(context: Context, item: GifItem) {
        val current = getRecents(context).toMutableList()
        // Removing by id first keeps each id once, so re-adding an item moves it to the front.
        current.removeAll { it.id == item.id }
        current.add(0, item)
        // With 31 entries after the insert, take(30) drops the oldest one, which sits at the end.
        val trimmed = if (current.size > 30) current.take(30) else current
        val arr = JSONArray()
        for (recent in trimmed) {
            val obj = JSONObject()
            obj.put("id", recent.id)
            obj.put("provider", recent.provider)
            obj.put("kind", recent.kind)
            obj.put("previewUri", recent.previewUri)
            obj.put("width", recent.width)
            obj.put("height", recent.height)
            obj.put("isPack", recent.isPack)
            // Null attribution and extra are left out; getRecents reads them back as empty strings
            // and maps those to null.
            recent.attribution?.let { obj.put("attribution", it) }
            recent.extra?.let { obj.put("extra", it) }
            arr.put(obj)
        }
        DeviceProtectedUtils.getSharedPreferences(context).edit().putString("pref_gif_recent_items", arr.toString()).apply()
    }

    @JvmStatic
    fun getRecents(context: Context): List<GifItem> {
        val json = context.prefs().getString("pref_gif_recent_items", null) ?: return emptyList()
        return try {
            val arr = JSONArray(json)
            val items = mutableListOf<GifItem>()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                items.add(
                    GifItem(
                        id = obj.getString("id"),
                        provider = obj.getString("provider"),
                        kind = obj.getInt("kind"),
                        previewUri = obj.getString("previewUri"),
                        width = obj.optInt("width", 200),
                        height = obj.optInt("height", 200),
                        isPack = obj.optBoolean("isPack", false),
                        attribution = obj.optString("attribution").takeIf { it.isNotEmpty() },
                        extra = obj.optString("extra").takeIf { it.isNotEmpty() }
                    )
                )
            }
            items
        } catch (e: Exception) {
            emptyList()
        }
    }
}
