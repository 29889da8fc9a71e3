/*
 * Looks up the latest release tag over HTTP and stores it in remoteVersion, with isCheckingUpdate
 * set while the request runs. The request runs in a coroutine on the IO dispatcher, so this
 * function returns before it finishes.
 */
package helium314.keyboard.settings.preferences

import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun checkCjkPluginUpdate(
    hasInternet: Boolean,
    scope: CoroutineScope,
    isCheckingUpdate: MutableState<Boolean>,
    remoteVersion: MutableState<String?>
) {
    // Without internet no request starts and neither state is touched.
    if (!hasInternet) return
    isCheckingUpdate.value = true
    scope.launch(Dispatchers.IO) {
        try {
            val conn = URL("https://api.github.com/repos/example-org/example-repo/releases/latest").openConnection() as HttpURLConnection
            conn.setRequestProperty("User-Agent", "HeliboardL")
            conn.connect()
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                val resp = conn.inputStream.bufferedReader().use { it.readText() }
                val match = PluginUpdateHelper.tagNameRegex.find(resp)
                if (match != null) {
                    remoteVersion.value = match.groupValues[1]
                }
            }
        } catch (e: Exception) {
            // failures leave remoteVersion unchanged
        } finally {
            // This is cleared in finally, so the flag resets after success, after a non-OK
            // response and after an exception.
            isCheckingUpdate.value = false
        }
    }
}
