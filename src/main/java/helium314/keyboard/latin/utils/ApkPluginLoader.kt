package helium314.keyboard.latin.utils

import android.content.Context
import helium314.keyboard.settings.preferences.PluginUpdateHelper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * A plugin kept as an APK in the app's files, like the CJK plugin: present when its file is there,
 * versioned by the APK, loaded from the latest release of [releaseRepo].
 */
open class ApkPluginLoader(private val fileName: String, private val releaseRepo: String) {
    private fun pluginFile(context: Context) = File(context.filesDir, fileName)

    fun hasPlugin(context: Context): Boolean = pluginFile(context).let { it.exists() && it.length() > 0 }

    /** The version name of the stored plugin APK, or null if unavailable. */
    fun getPluginVersion(context: Context): String? {
        val apkFile = pluginFile(context)
        if (!hasPlugin(context)) return null
        return try {
            context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)?.versionName?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }

    /** The newest release tag, "latest" when none can be read. */
    suspend fun fetchRemoteVersion(): String = PluginUpdateHelper.fetchLatestReleaseTag(releaseRepo) ?: "latest"

    fun getDownloadUrl(tag: String): String =
        if (tag == "latest") "https://github.com/$releaseRepo/releases/latest/download/$fileName"
        else "https://github.com/$releaseRepo/releases/download/$tag/$fileName"

    /** Downloads the plugin APK of release [tag] into the app's files, reporting progress from 0 to 1. */
    fun downloadPlugin(context: Context, tag: String, onProgress: (Float) -> Unit): Boolean {
        val tempFile = File(context.cacheDir, "$fileName.download")
        try {
            if (!downloadFile(getDownloadUrl(tag), tempFile, onProgress) || tempFile.length() == 0L) return false
            tempFile.copyTo(pluginFile(context), overwrite = true)
            return true
        } catch (e: Exception) {
            Log.w("ApkPluginLoader", "download of $fileName failed", e)
            return false
        } finally {
            tempFile.delete()
        }
    }
}

/** Downloads [url] into [target], reporting the fraction done; false when the server answers other than 200. */
fun downloadFile(url: String, target: File, onProgress: (Float) -> Unit): Boolean {
    val conn = URL(url).openConnection() as HttpURLConnection
    conn.setRequestProperty("User-Agent", "HeliboardL")
    try {
        if (conn.responseCode != HttpURLConnection.HTTP_OK) return false
        val length = conn.contentLength
        conn.inputStream.use { input ->
            target.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var total = 0L
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                    total += read
                    if (length > 0) onProgress(total.toFloat() / length)
                }
            }
        }
        return true
    } finally {
        conn.disconnect()
    }
}
