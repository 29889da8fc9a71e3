package helium314.keyboard.latin.sound

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import helium314.keyboard.latin.utils.Log
import helium314.keyboard.latin.utils.downloadFile
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.zip.ZipInputStream

/**
 * Matches disallowed characters, meant for replacement; dots stay allowed in filenames.
 */
private val filenameDisallowedCharsRegex = Regex("[^a-zA-Z0-9._-]")

/**
 * Same as the filename rule, except dots are disallowed too.
 */
private val packIdDisallowedCharsRegex = Regex("[^a-zA-Z0-9_-]")

/** Imported and downloaded keypress sound packs: a folder of audio files and an optional manifest each. */
object SoundPackImporter {
    private const val TAG = "SoundPackImporter"
    private const val MANIFEST = "manifest.json"
    private val audioExtensions = setOf("wav", "ogg", "mp3", "m4a", "flac")

    /** What a pack says about itself in its manifest. */
    class Manifest(val name: String?, val versionName: String, val author: String?, val summary: String?)

    private fun packsDir(context: Context) = File(context.filesDir, "sound_packs")

    fun getInstalledCustomPacks(context: Context): List<String> =
        packsDir(context).listFiles()?.filter { it.isDirectory }?.map { it.name }?.sorted().orEmpty()

    /** The audio files of [packId], built-in packs copied out of the app's assets first. */
    fun getPackSoundFiles(context: Context, packId: String): List<File> {
        val dir = if (packId in SoundPackUrls.KNOWN_PACK_NAMES) builtInPackDir(context, packId) else File(packsDir(context), packId)
        return dir.listFiles()?.filter { it.extension.lowercase() in audioExtensions }?.sortedBy { it.name }.orEmpty()
    }

    private fun builtInPackDir(context: Context, packId: String): File {
        val dir = File(context.noBackupFilesDir, "builtin_sound_packs/$packId")
        if (!dir.isDirectory) {
            dir.mkdirs()
            context.assets.list("sound_packs/$packId")?.forEach { name ->
                context.assets.open("sound_packs/$packId/$name").use { input -> File(dir, name).outputStream().use { input.copyTo(it) } }
            }
        }
        return dir
    }

    fun getManifest(context: Context, packId: String): Manifest? {
        val text = try {
            if (packId in SoundPackUrls.KNOWN_PACK_NAMES)
                context.assets.open("sound_packs/$packId/$MANIFEST").bufferedReader().use { it.readText() }
            else File(File(packsDir(context), packId), MANIFEST).takeIf { it.isFile }?.readText() ?: return null
        } catch (e: IOException) {
            return null
        }
        return try {
            val json = JSONObject(text)
            fun opt(key: String) = if (json.isNull(key)) null else json.optString(key).takeIf { it.isNotBlank() }
            Manifest(opt("name"), json.optString("versionName"), opt("author"), opt("summary"))
        } catch (e: JSONException) {
            null
        }
    }

    /** Installs the zip archive at [uri]; returns the new pack's id, or null when it holds no sounds. */
    fun importSoundPackArchive(context: Context, uri: Uri): String? {
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "imported"
        return try {
            context.contentResolver.openInputStream(uri)?.use { install(context, it, name.substringBeforeLast('.')) }
        } catch (e: Exception) {
            Log.w(TAG, "could not import $uri", e)
            null
        }
    }

    /**
     * Downloads the pack archive at [url], checks it against [sha256] when one is given and installs
     * it; returns the pack's id, or null on failure. [onProgress] gets the downloaded fraction.
     */
    fun downloadAndInstallPack(context: Context, url: String, sha256: String?, onProgress: (Float) -> Unit): String? {
        val temp = File(context.cacheDir, "sound_pack_download.zip")
        try {
            if (!downloadFile(url, temp, onProgress)) return null
            val hash = MessageDigest.getInstance("SHA-256").digest(temp.readBytes()).joinToString("") { "%02x".format(it) }
            if (sha256 != null && !hash.equals(sha256, ignoreCase = true)) {
                Log.w(TAG, "checksum mismatch for $url")
                return null
            }
            return temp.inputStream().use { install(context, it, url.substringAfterLast('/').substringBeforeLast('.')) }
        } catch (e: Exception) {
            Log.w(TAG, "could not download $url", e)
            return null
        } finally {
            temp.delete()
        }
    }

    // unpacks the audio files and the manifest of a zip into the pack's folder, named by the manifest or the archive
    private fun install(context: Context, input: InputStream, archiveName: String): String? {
        val files = LinkedHashMap<String, ByteArray>()
        ZipInputStream(input).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (entry.isDirectory) continue
                val fileName = entry.name.substringAfterLast('/').replace(filenameDisallowedCharsRegex, "_")
                if (fileName == MANIFEST || fileName.substringAfterLast('.', "").lowercase() in audioExtensions)
                    files[fileName] = zip.readBytes()
            }
        }
        if (files.keys.none { it != MANIFEST }) return null
        val manifestName = files[MANIFEST]?.let { runCatching { JSONObject(String(it)).optString("name") }.getOrNull() }
        val packId = (manifestName?.takeIf { it.isNotBlank() } ?: archiveName).replace(packIdDisallowedCharsRegex, "_").lowercase()
        val dir = File(packsDir(context), packId)
        dir.deleteRecursively()
        dir.mkdirs()
        files.forEach { (fileName, bytes) -> File(dir, fileName).writeBytes(bytes) }
        return packId
    }
}
