/*
 * Places a language pack APK in the app cache and installs it through LanguagePacks, either by
 * downloading it or by copying a file the user picked. download builds a release tag from the
 * version name and app checksum, then tries each wanted locale in order. A non-OK response or any
 * exception moves on to the next locale. The first fully written file is installed and its result
 * returned.
 */
package helium314.keyboard.settings.preferences

import android.content.Context
import android.net.Uri
import helium314.keyboard.latin.utils.LanguagePacks
import helium314.keyboard.latin.utils.Log
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

// tries the pack of each wanted locale in turn and installs the first one that downloads
internal suspend fun download(context: Context, onProgress: (Float) -> Unit): LanguagePacks.Result {
    val tag = "${context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()}-${LanguagePacks.appChecksum(context)}"
    val apk = File(context.cacheDir, "language_pack_download.apk")
    for (locale in LanguagePacks.wantedLocales(context)) {
        val url = "https://packs.example/language-packs/releases/download/$tag/$locale.apk"
        try {
            val connection = (URL(url).openConnection() as HttpURLConnection)
                .apply { setRequestProperty("User-Agent", "LeanType") }
            // Any status other than 200, including redirects, counts as a missing pack for this
            // locale.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                Log.i("LanguagePacks", "no pack at $url (${connection.responseCode})")
                connection.disconnect(); continue
            }
            // contentLengthLong is -1 when no length is sent, so the check below then skips
            // progress reporting.
            val total = connection.contentLengthLong
            connection.inputStream.use { input ->
                apk.outputStream().use { output ->
                    val buffer = ByteArray(16384)
                    var read: Int
                    var done = 0L
                    while (input.read(buffer).also { read = it } >= 0) {
                        output.write(buffer, 0, read)
                        done += read
                        // For example, 8192 of 32768 bytes reports 0.25.
                        if (total > 0) onProgress(done.toFloat() / total)
                    }
                }
            }
            connection.disconnect()
            // Every attempt reuses the same cache file, so a partial earlier write is overwritten.
            return LanguagePacks.install(context, apk)
        } catch (e: Exception) {
            Log.w("LanguagePacks", "download of $url failed", e)
        }
    }
    // Reached when every locale failed or none was wanted.
    return LanguagePacks.Result.DOWNLOAD_FAILED
}

// copies the picked file into the cache and installs it from there
internal fun importPack(context: Context, uri: Uri): LanguagePacks.Result {
    val apk = File(context.cacheDir, "language_pack_import.apk")
    // A null stream becomes INVALID before the cache file is touched.
    val input = context.contentResolver.openInputStream(uri) ?: return LanguagePacks.Result.INVALID
    input.use { stream ->
        apk.outputStream().use { output -> stream.copyTo(output) }
    }
    return LanguagePacks.install(context, apk)
}
