package helium314.keyboard.latin.cjk

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import dalvik.system.DexClassLoader
import helium314.keyboard.latin.utils.DeviceProtectedUtils
import helium314.keyboard.latin.utils.Log
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.preferences.PluginUpdateHelper
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipFile

/**
 * Manages the lifecycle of the CJK engine loaded from a companion APK.
 *
 * The companion APK is stored in internal storage at [CjkPluginLoader.PLUGIN_FILENAME] in HeliBoardL's filesDir.
 * It is loaded using [DexClassLoader] into the HeliBoard host process and dispatching calls
 * directly through the [ICjkEngine] interface.
 */
object CjkPluginLoader {

    private const val TAG = "CjkPluginLoader"
    private const val PLUGIN_FILENAME = "cjk_plugin.apk"
    private const val PREF_HAS_PLUGIN = "pref_cjk_has_plugin"
    const val PREF_ENABLE_MOCK = "pref_cjk_enable_mock"
    private const val PLUGIN_CLASS_NAME = "com.leanbitlab.leantype.cjk.plugin.CjkEngineImpl"
    private const val CURRENT_INTERFACE_VERSION = 2

    private var activeEngine: ICjkEngine? = null
    private var cachedClassLoader: ClassLoader? = null
    private var cachedLoaderLibDir: String? = null
    private var lastApkModified: Long = 0

    /**
     * Returns true if the companion plugin APK is installed in the device's internal storage.
     */
    fun hasPlugin(context: Context): Boolean {
        val apkFile = File(context.filesDir, PLUGIN_FILENAME)
        if (apkFile.exists() && apkFile.length() > 0) return true
        return context.prefs().getBoolean(PREF_HAS_PLUGIN, false)
    }

    /**
     * Returns true if the development mock (in-memory fallback) toggle is enabled.
     */
    fun isMockEnabled(context: Context): Boolean {
        return context.prefs().getBoolean(PREF_ENABLE_MOCK, false)
    }

    /**
     * Enables or disables the development mock.
     */
    fun setMockEnabled(context: Context, enabled: Boolean) {
        context.prefs().edit().putBoolean(PREF_ENABLE_MOCK, enabled).apply()
    }

    /**
     * Imports a companion APK from a URI [sourceUri] and loads it.
     * Returns true if successful.
     */
    fun importPlugin(context: Context, sourceUri: Uri): Boolean {
        return loadPluginFromUri(context, sourceUri)
    }

    /**
     * Imports a companion APK from a File [tempFile], moves it to internal storage,
     * and loads the engine. Avoids reading large files into JVM memory (heap).
     * Returns true if successful. Deletes the tempFile after copying it.
     */
    @Synchronized
    fun importPluginFromTempFile(context: Context, tempFile: File): Boolean {
        var success = false
        try {
            try { context.codeCacheDir.deleteRecursively() } catch (_: Exception) {}

            val targetFile = File(context.filesDir, PLUGIN_FILENAME)
            if (targetFile.exists()) {
                targetFile.delete()
            }

            // Copy temp file to internal filesDir and set read-only right after
            tempFile.copyTo(targetFile, overwrite = true)

            // Delete the temp file after copying to internal storage
            tempFile.delete()

            targetFile.setReadOnly()

            // Close any existing engine
            activeEngine?.cleanup()
            activeEngine = null

            // Load engine using extracted logic
            val engine = loadEngineInternal(context, targetFile)
            if (engine != null && isUsable(engine)) {
                activeEngine = engine
                lastApkModified = targetFile.lastModified()
                
                // Remember in preferences that a plugin is present
                DeviceProtectedUtils.getSharedPreferences(context).edit().putBoolean(PREF_HAS_PLUGIN, true).apply()
                Log.i(TAG, "CJK plugin imported from temp file and verified successfully")
                success = true
            } else {
                // Delete the incompatible or failed plugin
                engine?.cleanup()
                targetFile.delete()
                DeviceProtectedUtils.getSharedPreferences(context).edit().putBoolean(PREF_HAS_PLUGIN, false).apply()
                Log.w(TAG, "CJK plugin verification failed")
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to import CJK plugin from temp file", e)
        }
        return success
    }

    /**
     * Returns the version name of the stored plugin APK, or null if unavailable.
     */
    fun getPluginVersion(context: Context): String? {
        val apkFile = File(context.filesDir, PLUGIN_FILENAME)
        if (!apkFile.exists() || apkFile.length() <= 0) return null
        return try {
            context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)?.versionName?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Loads the engine from the companion APK at internal storage. Handles loading, extracting companion dictionaries,
     * and initializing the engine binary with internal directories. Does not cache active engine or create mocks.
     * A plugin not signed like the app is not loaded.
     */
    private fun loadEngineInternal(context: Context, apkFile: File): ICjkEngine? {
        try {
            // Setup internal runtime storage for dictionaries:
            // filesDir/cjk/shared and filesDir/cjk/user
            val sharedDir = File(context.filesDir, "cjk/shared").apply { mkdirs() }
            val userDir = File(context.filesDir, "cjk/user").apply { mkdirs() }

            // Extract bundled native library and companion dictionary assets into internal storage
            val extractedNativeDir = getNativeLibDir(context, apkFile)
            extractPluginAssetsAndLibs(apkFile, extractedNativeDir, sharedDir)
            val libDirPath = extractedNativeDir.absolutePath

            // Only a plugin signed like the app is loaded, so a tampered download or file runs no code here
            @Suppress("DEPRECATION")
            val pluginSigners = context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES)?.signatures
            @Suppress("DEPRECATION")
            val appSigners = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            if (pluginSigners.isNullOrEmpty() || pluginSigners.toSet() != appSigners?.toSet()) {
                Log.w(TAG, "CJK plugin is not signed like the app")
                return null
            }

            // Load implementation using the plugin ClassLoader, reusing the cached one if the library dir matches
            var currentClassLoader = cachedClassLoader
            if (currentClassLoader != null && cachedLoaderLibDir != libDirPath) {
                currentClassLoader = null
            }
            val classLoader = currentClassLoader ?: PluginClassLoader(
                apkFile.absolutePath,
                context.codeCacheDir.absolutePath,
                extractedNativeDir.absolutePath,
                context.classLoader
            ).also {
                cachedClassLoader = it
                cachedLoaderLibDir = libDirPath
            }
            val engineClass = classLoader.loadClass(PLUGIN_CLASS_NAME)
            val engineInstance = engineClass.getDeclaredConstructor().newInstance() as ICjkEngine

            // Version checking
            if (engineInstance.getInterfaceVersion() > CURRENT_INTERFACE_VERSION) {
                Log.w(TAG, "Plugin interface version ${engineInstance.getInterfaceVersion()} newer than host $CURRENT_INTERFACE_VERSION")
                return null
            }

            // Initialize with runtime paths
            val success = engineInstance.init(
                context,
                sharedDir.absolutePath,
                userDir.absolutePath
            )
            if (!success) {
                Log.w(TAG, "Engine initialization returned false")
                return null
            }

            Log.i(TAG, "CJK engine loaded successfully from companion plugin")
            return engineInstance
        } catch (t: Throwable) {
            Log.e(TAG, "Failed to load CJK plugin", t)
            return null
        }
    }

    private fun isUsable(engine: ICjkEngine): Boolean {
        return engine.isAvailable() || (engine.setLocale("ja") && engine.isAvailable())
    }

    /**
     * Returns the loaded engine either from the companion plugin or a fallback mock engine.
     */
    @Synchronized
    fun getEngine(context: Context): ICjkEngine? {
        val apkFile = File(context.filesDir, PLUGIN_FILENAME)
        val currentModified = if (apkFile.exists()) apkFile.lastModified() else 0L

        // Check if cached engine is still valid and matches the latest file modification
        if (activeEngine != null) {
            if (apkFile.exists() && currentModified != lastApkModified) {
                Log.i(TAG, "Companion plugin APK updated in internal storage, reloading engine")
                // Clean up old engine
                try {
                    activeEngine?.cleanup()
                } catch (_: Exception) {
                }
                activeEngine = null
            } else {
                return activeEngine
            }
        }

        if (apkFile.exists() && apkFile.length() > 0) {
            Log.i(TAG, "Attempting to load CJK engine from internal storage: ${apkFile.absolutePath}")
            val engine = loadEngineInternal(context, apkFile)
            if (engine != null && isUsable(engine)) {
                activeEngine = engine
                lastApkModified = currentModified
                return activeEngine
            }
            engine?.cleanup()
        }

        // Fallback to in-memory mock engine if enabled
        if (isMockEnabled(context)) {
            Log.i(TAG, "Using in-memory MockPinyinEngine fallback")
            val mockEngine = MockPinyinEngine()
            val sharedDir = File(context.filesDir, "cjk/shared").apply { mkdirs() }
            val userDir = File(context.filesDir, "cjk/user").apply { mkdirs() }
            if (mockEngine.init(context, sharedDir.absolutePath, userDir.absolutePath)) {
                activeEngine = mockEngine
                return activeEngine
            }
        }

        return null
    }

    /**
     * Deletes the companion APK and cleans up native library cache.
     */
    @Synchronized
    fun removePlugin(context: Context) {
        try {
            activeEngine?.cleanup()
            activeEngine = null
            cachedClassLoader = null
            cachedLoaderLibDir = null

            val apkFile = File(context.filesDir, PLUGIN_FILENAME)
            if (apkFile.exists()) {
                apkFile.delete()
            }

            val libRootDir = File(context.filesDir, "plugin_libs")
            libRootDir.listFiles()?.forEach { d ->
                if (d.isDirectory && (d.name.startsWith("cjk_") || d.name == "cjk")) {
                    try { d.deleteRecursively() } catch (_: Exception) {}
                }
            }

            // Update the shared preference to reflect no plugin is present
            DeviceProtectedUtils.getSharedPreferences(context).edit().putBoolean(PREF_HAS_PLUGIN, false).apply()

            Log.i(TAG, "CJK plugin removed successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error removing CJK plugin", e)
        }
    }

    /**
     * Cleans up and drops the active engine.
     */
    @Synchronized
    fun release() {
        try {
            activeEngine?.cleanup()
        } catch (t: Throwable) {
            Log.w(TAG, "Failed to clean up active CJK engine", t)
        } finally {
            activeEngine = null
        }
    }

    fun clearUserDictionaries(context: Context) {
        try {
            val userDir = File(context.filesDir, "cjk/user")
            if (userDir.exists()) {
                userDir.listFiles()?.forEach {
                    try {
                        it.delete()
                    } catch (_: Exception) {
                    }
                }
            }
            Log.i(TAG, "Cleared CJK user dictionary directory")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to clear CJK user dictionaries", e)
        }
    }

    /**
     * Returns the ABI architecture to download based on current device features.
     */
    fun getTargetAbi(): String {
        val supported = Build.SUPPORTED_ABIS
        for (abi in supported) {
            when (abi) {
                "arm64-v8a" -> return "arm64-v8a"
                "armeabi-v7a" -> return "armeabi-v7a"
                "x86_64" -> return "x86_64"
                "x86" -> return "x86"
            }
        }
        return "arm64-v8a" // Safe default
    }

    /**
     * The newest release tag of the plugin, "latest" when none comes back (getPluginDownloadUrl
     * treats "latest" as the newest release).
     */
    suspend fun fetchRemoteVersion(context: Context): String =
        PluginUpdateHelper.fetchLatestReleaseTag("ExampleDev/ExampleKeyboard-CJK-Plugin") ?: "latest"

    /**
     * Returns the APK download URL. If tag is null or "latest", returns latest.
     */
    fun getPluginDownloadUrl(tag: String? = null): String {
        val abi = getTargetAbi()
        val filename = "cjk_plugin-$abi.apk"
        return if (tag != null && tag != "latest") {
            "https://downloads.example/addon/releases/download/$tag/$filename"
        } else {
            "https://downloads.example/addon/releases/latest/download/$filename"
        }
    }

    /**
     * Downloads the companion plugin APK for [tag] to [tempFile] with progress reporting.
     * Returns true if successful.
     */
    fun downloadPluginApk(
        context: Context,
        tag: String? = null,
        tempFile: File,
        onProgress: ((Float) -> Unit)? = null
    ): Boolean {
        // Try primary download URL first
        val primaryUrl = getPluginDownloadUrl(tag)
        val fallbackUrl = if (tag != null && tag != "latest") {
            "https://downloads.example/addon/releases/download/$tag/cjk_plugin.apk"
        } else {
            "https://downloads.example/addon/releases/latest/download/cjk_plugin.apk"
        }

        val urls = listOf(primaryUrl, fallbackUrl).distinct()
        for (urlStr in urls) {
            try {
                var url = URL(urlStr)
                var conn = url.openConnection() as HttpURLConnection
                conn.instanceFollowRedirects = true
                conn.setRequestProperty("User-Agent", "HeliboardL")

                // Manually follow redirects, at most 5
                conn.connect()
                var status = conn.responseCode
                var redirectCount = 0
                while (status == HttpURLConnection.HTTP_MOVED_TEMP ||
                    status == HttpURLConnection.HTTP_MOVED_PERM ||
                    status == HttpURLConnection.HTTP_SEE_OTHER
                ) {
                    if (redirectCount++ >= 5) break
                    val newUrl = conn.getHeaderField("Location")
                    conn.disconnect()
                    url = URL(newUrl)
                    conn = url.openConnection() as HttpURLConnection
                    conn.setRequestProperty("User-Agent", "HeliboardL")
                    conn.connect()
                    status = conn.responseCode
                }

                if (status == HttpURLConnection.HTTP_OK) {
                    val fileLength = conn.contentLength
                    conn.inputStream.use { input ->
                        FileOutputStream(tempFile).use { output ->
                            val buffer = ByteArray(8192)
                            var bytesRead: Int
                            var total = 0L
                            while (input.read(buffer).also { bytesRead = it } != -1) {
                                output.write(buffer, 0, bytesRead)
                                total += bytesRead
                                if (fileLength > 0 && onProgress != null) {
                                    onProgress(total.toFloat() / fileLength.toFloat())
                                }
                            }
                        }
                    }
                    conn.disconnect()
                    if (tempFile.length() > 0) return true
                } else {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                Log.w(TAG, "Download attempt failed for $urlStr", e)
            }
        }
        return false
    }

    /**
     * Copies the APK provided via a URI into internal storage, then loads and verifies the engine.
     * Returns true if successful.
     */
    @Synchronized
    fun loadPluginFromUri(context: Context, sourceUri: Uri): Boolean {
        try {
            try {
                context.codeCacheDir.deleteRecursively()
            } catch (_: Exception) {}

            val targetFile = File(context.filesDir, PLUGIN_FILENAME)
            if (targetFile.exists()) {
                targetFile.delete()
            }
            
            val inputStream = context.contentResolver.openInputStream(sourceUri) ?: return false
            inputStream.use { input ->
                FileOutputStream(targetFile).use { output ->
                    input.copyTo(output)
                }
            }

            targetFile.setReadOnly()

            // Close any existing engine
            activeEngine?.cleanup()
            activeEngine = null

            val engine = loadEngineInternal(context, targetFile)
            val success = engine != null && isUsable(engine)
            if (success) {
                activeEngine = engine
                lastApkModified = targetFile.lastModified()
                DeviceProtectedUtils.getSharedPreferences(context).edit().putBoolean(PREF_HAS_PLUGIN, true).apply()
                Log.i(TAG, "CJK plugin imported and verified successfully")
            } else {
                engine?.cleanup()
                targetFile.delete()
                DeviceProtectedUtils.getSharedPreferences(context).edit().putBoolean(PREF_HAS_PLUGIN, false).apply()
                Log.w(TAG, "CJK plugin verification failed")
            }
            return success
        } catch (t: Throwable) {
            Log.e(TAG, "Failed to load CJK plugin from URI", t)
            return false
        }
    }

    /**
     * Extracts the native .so libraries and the dictionary .dat files.
     */
    private fun extractPluginAssetsAndLibs(apkFile: File, destLibDir: File, destSharedDir: File) {
        try {
            if (!destLibDir.exists()) destLibDir.mkdirs()
            if (!destSharedDir.exists()) destSharedDir.mkdirs()

            ZipFile(apkFile).use { zipFile ->
                val entries = zipFile.entries().asSequence().toList()
                val targetAbi = Build.SUPPORTED_ABIS.firstOrNull { abi ->
                    entries.any { it.name.startsWith("lib/$abi/") && it.name.endsWith(".so") }
                } ?: getTargetAbi()

                for (entry in entries) {
                    val name = entry.name
                    if (name.startsWith("lib/$targetAbi/") && name.endsWith(".so")) {
                        // Extract .so with size check: if a .so exists but its size is incorrect, it was
                        // extracted partially/corrupted. Re-extract it.
                        val outFile = File(destLibDir, name.substringAfterLast("/"))
                        if (outFile.exists() && outFile.length() != entry.size) {
                            outFile.delete()
                        }
                        if (!outFile.exists()) {
                            zipFile.getInputStream(entry).use { input ->
                                FileOutputStream(outFile).use { output ->
                                    input.copyTo(output)
                                }
                            }
                        }
                        outFile.setReadable(true, false)
                        outFile.setExecutable(true, false)
                        outFile.setReadOnly()
                    } else if (name.endsWith(".dat") && name.contains("dict")) {
                        // Extract shared dictionary .dat files
                        val outFile = File(destSharedDir, name.substringAfterLast("/"))
                        if (outFile.exists() && outFile.length() != entry.size) {
                            outFile.delete()
                        }
                        if (!outFile.exists()) {
                            zipFile.getInputStream(entry).use { input ->
                                FileOutputStream(outFile).use { output ->
                                    input.copyTo(output)
                                }
                            }
                            outFile.setReadable(true, false)
                            outFile.setReadOnly()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error extracting native libs and assets from CJK plugin", e)
        }
    }

    private fun getNativeLibDir(context: Context, apkFile: File): File {
        val extractionDir = File(context.filesDir, "plugin_libs")
        if (!extractionDir.exists()) {
            extractionDir.mkdirs()
        }
        val version = "cjk_${apkFile.lastModified()}"
        val libDir = File(extractionDir, version)

        extractionDir.listFiles()?.forEach { d ->
            if (d.isDirectory && (d.name.startsWith("cjk_") || d.name == "cjk") && d.name != version) {
                try {
                    d.deleteRecursively()
                } catch (_: Exception) {}
            }
        }
        return libDir
    }

    class PluginClassLoader(
        dexPath: String,
        optimizedDirectory: String?,
        librarySearchPath: String?,
        parent: ClassLoader,
    ) : DexClassLoader(dexPath, optimizedDirectory, librarySearchPath, parent)
}
