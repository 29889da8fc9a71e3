/*
 * Downloads a remote sound pack as a callable action. Invoking it first marks the pack as
 * downloading with zero progress in the shared Compose state maps. It then streams the archive on
 * the IO dispatcher into a uniquely named cache file and reports fractional progress through
 * downloadProgressCallback. The file goes to SoundPackImporter.importFromZipFile with the optional
 * SHA-256, and a non-null destination directory counts as success. Whatever the outcome,
 * finishSoundPackDownload then receives it on the main thread, together with the maps, preferences
 * and selected-style state.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import helium314.keyboard.latin.sound.RemoteSoundPack
import helium314.keyboard.latin.sound.SoundPackImporter
import helium314.keyboard.latin.sound.SoundPackInfo
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartSoundPackDownload(
    private val pack: RemoteSoundPack,
    private val context: Context,
    private val downloadingMap: SnapshotStateMap<String, Boolean>,
    private val downloadProgressMap: SnapshotStateMap<String, Float>,
    private val scope: CoroutineScope,
    private val customPacksState: MutableState<List<SoundPackInfo>>,
    private val prefs: SharedPreferences,
    private val currentSelectedStyleState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val packId = pack.id
        // These are set before the coroutine is launched, so observers see the download as started
        // at once, even before any network work begins.
        downloadingMap[packId] = true
        downloadProgressMap[packId] = 0f

        scope.launch(Dispatchers.IO) {
            val onProgressCallback = downloadProgressCallback(scope, downloadProgressMap, pack)
            // A random UUID in the name keeps concurrent downloads from writing to the same file
            // in the cache directory.
            val tempFile = File(context.cacheDir, "sound_dl_${UUID.randomUUID()}.zip")
            var success = false
            var connection: HttpURLConnection? = null
            try {
                val url = URL(pack.downloadUrl)
                connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 12000
                connection.readTimeout = 15000
                connection.setRequestProperty("User-Agent", "LeanType")
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    Log.e("SoundPackImporter", "Download failed with HTTP ${connection.responseCode}")
                } else {
                    val contentLength = connection.contentLength.toLong()
                    // The server's Content-Length is used first; when it is -1 or zero, the pack's
                    // declared size is used instead. If neither is positive, -1 turns off progress
                    // reporting.
                    val totalSize = if (contentLength > 0) contentLength else {
                        if (pack.sizeBytes > 0) pack.sizeBytes else -1L
                    }
                    connection.inputStream.use { input ->
                        FileOutputStream(tempFile).use { output ->
                            val buffer = ByteArray(8192)
                            var bytesRead: Int
                            var downloaded = 0L
                            while (input.read(buffer).also { bytesRead = it } != -1) {
                                output.write(buffer, 0, bytesRead)
                                downloaded += bytesRead
                                if (totalSize > 0) {
                                    // For example, 4096 of 16384 bytes reports 0.25; if the
                                    // fallback size is smaller than the real archive, the fraction
                                    // can go above 1.
                                    onProgressCallback(downloaded.toFloat() / totalSize.toFloat())
                                }
                            }
                        }
                    }
                    // A blank hash becomes null, so the importer gets no expected checksum.
                    val expectedSha = pack.sha256.ifBlank { null }
                    val destDir = SoundPackImporter.importFromZipFile(context, tempFile, expectedSha)
                    success = destDir != null
                }
            } catch (e: Throwable) {
                Log.e("SoundPackImporter", "Failed to download sound pack ${pack.id}: ${e.message}", e)
                success = false
            } finally {
                // Runs on success, failure and exceptions, so the cache never keeps the archive
                // and no connection stays open.
                connection?.disconnect()
                tempFile.delete()
            }

            // The outcome is delivered on the main thread only after the finally block has deleted
            // the temporary file.
            withContext(Dispatchers.Main) {
                finishSoundPackDownload(
                    downloadingMap = downloadingMap,
                    pack = pack,
                    downloadProgressMap = downloadProgressMap,
                    success = success,
                    context = context,
                    customPacksState = customPacksState,
                    prefs = prefs,
                    currentSelectedStyleState = currentSelectedStyleState
                )
            }
        }
    }
}
