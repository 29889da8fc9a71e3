/*
 * Imports a user-picked sound file or archive. It gets a file name from the content provider or
 * from the URI and copies the data into a uniquely named cache file. Based on the extension, it
 * passes that file to SoundPackImporter as a zip pack or as a single audio file. The cache copy is
 * deleted whether or not the import succeeds, and failures are only logged. The result, even null,
 * then goes to applyImportedSound on the main thread.
 */
package helium314.keyboard.settings.dialogs

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.compose.runtime.MutableState
import helium314.keyboard.latin.sound.SoundPackImporter
import helium314.keyboard.latin.sound.SoundPackInfo
import helium314.keyboard.latin.sound.SoundPackRules
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importSoundPack(
    context: Context,
    uri: Uri,
    prefs: SharedPreferences,
    customPacks: MutableState<List<SoundPackInfo>>,
    currentSelectedStyle: MutableState<String>
) {
    var displayName: String? = null
    // Only content URIs are queried for a display name; a failed query leaves displayName null.
    if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
        try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex >= 0 && cursor.moveToFirst()) {
                    displayName = cursor.getString(nameIndex)
                }
            }
        } catch (e: Exception) {
            // fall back to the last path segment below
        }
    }
    // The name falls back to the URI's last path segment, then to custom_sound.
    val filename = displayName ?: (uri.lastPathSegment ?: "custom_sound")
    // For example, song.MP3 gives mp3; a name with no dot gives the whole name back as the
    // extension.
    val extension = filename.substringAfterLast('.').lowercase(Locale.ROOT)
    var newPack: String? = null
    try {
        // A random UUID gives each import its own temp file name, and the copy keeps the source
        // extension.
        val tempFile = File(context.cacheDir, "sound_import_${UUID.randomUUID()}.$extension")
        val inputStream = context.contentResolver.openInputStream(uri)
        // A null stream skips the import entirely and leaves newPack null.
        if (inputStream != null) {
            inputStream.use {
                tempFile.outputStream().use { fileOutputStream ->
                    inputStream.copyTo(fileOutputStream)
                }
            }
            val tempFileAssigned = tempFile
            try {
                // A zip goes to the pack importer. A known audio extension goes to the single-file
                // importer along with the original name. Anything else yields null.
                newPack = when {
                    extension == "zip" -> SoundPackImporter.importFromZipFile(context, tempFileAssigned)
                    SoundPackRules.AUDIO_EXTENSIONS.contains(extension) -> SoundPackImporter.importSingleAudioFile(context, tempFileAssigned, filename)
                    else -> null
                }
            } finally {
                // This runs in finally, so the cache copy is removed even when an importer throws.
                tempFileAssigned.delete()
            }
        }
    } catch (t: Throwable) {
        // Any throwable ends here as a log entry, and newPack keeps whatever value it had,
        // normally null.
        Log.e("SoundPackImporter", "Failed to import sound from URI $uri", t)
    }
    // applyImportedSound receives the Compose states and runs on the main thread, even when
    // newPack is null.
    withContext(Dispatchers.Main) {
        applyImportedSound(newPack, prefs, context, customPacks, currentSelectedStyle)
    }
}
