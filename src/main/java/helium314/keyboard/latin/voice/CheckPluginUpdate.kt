package helium314.keyboard.latin.voice

import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import java.net.URL
import helium314.keyboard.settings.preferences.PluginUpdateHelper

/**
 * Checks GitHub for the latest plugin release to see if an update is available.
 * Compares the remote latest version tag against the locally installed plugin version.
 */
internal suspend fun checkPluginUpdate(
    pluginVersion: String?,
    remoteVersion: MutableState<String?>,
    isPluginInstalled: MutableState<Boolean>,
    updateAvailable: MutableState<Boolean>,
    isCheckingUpdate: MutableState<Boolean>
) {
    try {
        val url =
            URL("https://api.github.com/repos/example-org/example-plugin/releases/latest")
        val conn = url.openConnection() as HttpURLConnection
        conn.setRequestProperty("User-Agent", "HeliboardL")
        // Eight seconds each for connect and read bound how long one check can block.
        conn.connectTimeout = 8000
        conn.readTimeout = 8000
        conn.connect()
        // Any non-200 response leaves the remote version and update flag unchanged.
        if (conn.responseCode == HttpURLConnection.HTTP_OK) {
            val json = conn.inputStream.bufferedReader().use { it.readText() }
            // Parse just the tag_name field
            PluginUpdateHelper.tagNameRegex.find(json)?.groupValues?.get(1)?.let { tag ->
                remoteVersion.value = tag
                // The update flag is only recomputed when the plugin is installed and its local
                // version is known; otherwise it keeps its prior value.
                if (isPluginInstalled.value && pluginVersion != null) {
                    updateAvailable.value = PluginUpdateHelper.isUpdateAvailable(pluginVersion, tag)
                }
            }
        }
    } catch (_: Exception) {
    // Ignore network errors; silent background check
    } finally {
        // Runs after success, error or cancellation, so the checking indicator always clears.
        isCheckingUpdate.value = false
    }
}
