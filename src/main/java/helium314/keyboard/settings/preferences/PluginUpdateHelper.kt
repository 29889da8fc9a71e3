package helium314.keyboard.settings.preferences

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks GitHub Releases API for the latest release tag of a repository.
 */
object PluginUpdateHelper {

    @JvmField
    val tagNameRegex = """"tag_name"\s*:\s*"([^"]+)"""".toRegex()

    /**
     * Fetches the latest release tag from GitHub for the given [repoName] (e.g. "owner/repo").
     * Runs on [Dispatchers.IO]. Returns null on any network or parsing error.
     */
    suspend fun fetchLatestReleaseTag(repoName: String): String? = withContext(Dispatchers.IO) {
        try {
            val url = URL("https://api.github.com/repos/$repoName/releases/latest")
            val conn = url.openConnection() as HttpURLConnection
            conn.setRequestProperty("User-Agent", "HeliboardL")
            conn.connectTimeout = 5_000
            conn.readTimeout = 5_000
            conn.connect()
            try {
                // A non-200 status such as 404 yields null. The finally block still disconnects.
                if (conn.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
                val json = conn.inputStream.bufferedReader().use { it.readText() }
                // Takes the first "tag_name" match in the raw text. A tag containing a quote is
                // cut off at the quote.
                tagNameRegex.find(json)?.groupValues?.getOrNull(1)
            } finally {
                conn.disconnect()
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns true if [remote] represents a newer version than [local].
     * Strips leading "v" from both strings, then compares numerically
     * segment-by-segment. Segments that are not plain numbers are skipped,
     * missing segments count as 0.
     */
    fun isUpdateAvailable(local: String, remote: String): Boolean {
        val l = local.removePrefix("v").trim()
        val r = remote.removePrefix("v").trim()
        // The shortcut applies only to identical strings. "1.0" against "1.0.0" falls through,
        // pads with zeros and returns false.
        if (l == r) return false

        // Non-numeric segments are dropped, which shifts later ones left: "1.2-beta.3" becomes [1,
        // 3].
        val lParts = l.split(".").mapNotNull { it.toIntOrNull() }
        val rParts = r.split(".").mapNotNull { it.toIntOrNull() }
        val maxLen = maxOf(lParts.size, rParts.size)

        for (i in 0 until maxLen) {
            val lv = lParts.getOrElse(i) { 0 }
            val rv = rParts.getOrElse(i) { 0 }
            // Compared numerically, so "1.10" beats "1.2.0": 10 > 2 at index 1.
            if (rv > lv) return true
            if (lv > rv) return false
        }
        return false
    }
}
