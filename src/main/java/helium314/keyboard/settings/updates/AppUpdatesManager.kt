/*
 * Checks the GitHub releases API for the newest tag of the keyboard and of each listed plugin,
 * caches those tags in device-protected shared preferences, and compares them with installed
 * versions. checkAllUpdates is the only code here that writes the cache. It fetches every tag,
 * stores the non-null ones, bumps updateState, and then reads the cache back through hasAppUpdate
 * and getInstalledPluginStatuses. Those readers work offline from whatever was last stored, so
 * before any successful check they report no updates. All version comparison goes through
 * isNewerVersion, which reduces tags to numeric parts.
 */
package helium314.keyboard.settings.updates

import android.content.Context

import androidx.core.content.edit

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.ai.OfflineAiLoader
import helium314.keyboard.latin.cjk.CjkPluginLoader
import helium314.keyboard.latin.handwriting.HandwritingLoader
import helium314.keyboard.latin.translation.TranslationLoader
import helium314.keyboard.latin.utils.DeviceProtectedUtils
import helium314.keyboard.latin.utils.Log

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.json.JSONObject

/**
 * Utility manager to compute and cache updates for the main app and all plugins
 */
object AppUpdatesManager {
    /**
     * A change of value signals that the cached tags were rewritten; the count itself carries no
     * data.
     */
    private val _updateState = MutableStateFlow(0)
    val updateState = _updateState.asStateFlow()

    /**
     * Each entry's id forms the preference key pref_plugin_latest_<id>, so renaming an id orphans
     * its cached tag. The trailing context lambda returns the installed version string, or null
     * when the plugin is not installed.
     */
    val PLUGINS = listOf(
        PluginInfo(
            "gif",
            R.string.gif_settings_title,
            "GIF Search & Stickers",
            R.drawable.ic_gif,
            "https://api.github.com/repos/ExampleDev/ExampleKeyboard-Gif-Plugin/releases/latest",
            "https://github.com/ExampleDev/ExampleKeyboard-Gif-Plugin/releases",
            { context ->
                try {
                    // getPackageInfo throws when the package is absent, and catching any exception
                    // turns that into null, meaning not installed.
                    @Suppress("DEPRECATION")
                    context.packageManager.getPackageInfo("com.leanbitlab.leantype.gif", 0).versionName
                } catch (e: Exception) { null }
            }
        ),
        PluginInfo(
            "voice",
            R.string.voice_input_title,
            "Voice Typing Plugin",
            R.drawable.sym_keyboard_voice_holo,
            "https://api.github.com/repos/ExampleDev/ExampleKeyboard-Voice-Plugin/releases/latest",
            "https://github.com/ExampleDev/ExampleKeyboard-Voice-Plugin/releases",
            { context ->
                try {
                    @Suppress("DEPRECATION")
                    context.packageManager.getPackageInfo("com.leanbitlab.leantype.voice", 0).versionName
                } catch (e: Exception) { null }
            }
        ),
        PluginInfo(
            "ocr",
            R.string.ocr_title,
            "Text Recognition (OCR) Plugin",
            R.drawable.ic_ocr,
            "https://api.github.com/repos/ExampleDev/ExampleKeyboard-OCR-Plugin/releases/latest",
            "https://github.com/ExampleDev/ExampleKeyboard-OCR-Plugin/releases",
            { context ->
                try {
                    @Suppress("DEPRECATION")
                    context.packageManager.getPackageInfo("com.leanbitlab.leantype.ocr", 0).versionName
                } catch (e: Exception) { null }
            }
        ),
        PluginInfo(
            "cjk",
            R.string.cjk_settings_title,
            "CJK Companion Plugin",
            R.drawable.ic_settings_languages,
            "https://api.github.com/repos/ExampleDev/ExampleKeyboard-CJK-Plugin/releases/latest",
            "https://github.com/ExampleDev/ExampleKeyboard-CJK-Plugin/releases",
            { context ->
                if (CjkPluginLoader.hasPlugin(context)) {
                    // A plugin that the loader finds but that reports no version still counts as
                    // installed, as 1.0; a remote v1.2.0 then reports an update.
                    CjkPluginLoader.getPluginVersion(context) ?: "1.0"
                } else {
                    // Falls back to a separately installed package only when the loader finds no
                    // plugin.
                    try {
                        @Suppress("DEPRECATION")
                        context.packageManager.getPackageInfo("com.leanbitlab.leantype.cjk.plugin", 0).versionName
                    } catch (e: Exception) { null }
                }
            }
        ),
        PluginInfo(
            "handwriting",
            R.string.libraries_hub_handwriting_title,
            "Handwriting Input Plugin",
            R.drawable.ic_edit,
            "https://api.github.com/repos/ExampleDev/ExampleKeyboard-Handwriting-Plugin/releases/latest",
            "https://github.com/ExampleDev/ExampleKeyboard-Handwriting-Plugin/releases",
            { context ->
                if (HandwritingLoader.hasPlugin(context)) {
                    // This entry and the translation and offline AI entries are detected only
                    // through their loaders, with no package lookup.
                    HandwritingLoader.getPluginVersion(context) ?: "1.0"
                } else null
            }
        ),
        PluginInfo(
            "translation",
            R.string.translation_settings_title,
            "Translation Plugin",
            R.drawable.ic_translate,
            "https://api.github.com/repos/ExampleDev/ExampleKeyboard-Translation-Plugin/releases/latest",
            "https://github.com/ExampleDev/ExampleKeyboard-Translation-Plugin/releases",
            { context ->
                if (TranslationLoader.hasPlugin(context)) {
                    TranslationLoader.getPluginVersion(context) ?: "1.0"
                } else null
            }
        ),
        PluginInfo(
            "offline_ai",
            R.string.load_offline_ai_plugin,
            "Offline AI Plugin",
            R.drawable.ic_proofread,
            "https://api.github.com/repos/ExampleDev/ExampleKeyboard-Offline-AI-Plugin/releases/latest",
            "https://github.com/ExampleDev/ExampleKeyboard-Offline-AI-Plugin/releases",
            { context ->
                if (OfflineAiLoader.hasPlugin(context)) {
                    OfflineAiLoader.getPluginVersion(context) ?: "1.0"
                } else null
            }
        )
    )

    /**
     * Fetch latest release tag (e.g. v1.3.0) from GitHub API
     */
    private fun fetchLatestTag(apiUrl: String): String? {
        // Every failure, from a malformed URL to a timeout or bad JSON, is logged and mapped to
        // null, which checkAllUpdates treats as keeping the old cached tag.
        return try {
            val url = URL(apiUrl)
            val conn = url.openConnection() as HttpURLConnection
            // Connect and read each allow 6000 ms, so one stalled request can take roughly 12 s
            // before it fails.
            conn.connectTimeout = 6000
            conn.readTimeout = 6000
            conn.setRequestProperty("User-Agent", "ExampleKeyboard-Android")
            conn.connect()

            try {
                // Any status other than 200, such as 403 or 404, yields null without reading the
                // body.
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    val responseStr = conn.inputStream.bufferedReader().use { it.readText() }
                    val json = JSONObject(responseStr)
                    // A missing or blank tag_name becomes null rather than an empty string, so an
                    // empty tag is never cached.
                    json.optString("tag_name", "").trim().takeIf { it.isNotEmpty() }
                } else {
                    null
                }
            } finally {
                // disconnect runs after a success and also after an exception in reading or
                // parsing, which the outer catch still receives.
                conn.disconnect()
            }
        } catch (e: Exception) {
            Log.w("AppUpdatesManager", "Failed to check update from $apiUrl: ${e.message}")
            null
        }
    }

    /**
     * Get the cached latest app version (e.g. v2.0.3)
     */
    fun getAppLatestVersion(context: Context): String? {
        val prefs = DeviceProtectedUtils.getSharedPreferences(context)
        // Stays null until a check has fetched the app tag; later failed checks leave the last
        // value in place.
        return prefs.getString("pref_app_latest_tag", null)
    }

    /**
     * Get status of all installed plugins (both cached and fresh)
     */
    fun getInstalledPluginStatuses(context: Context): ArrayList<PluginUpdateStatus> {
        val prefs = DeviceProtectedUtils.getSharedPreferences(context)
        val result = ArrayList<PluginUpdateStatus>()

        // The result keeps PLUGINS order and skips uninstalled plugins, so an empty list means
        // none are installed.
        for (plugin in PLUGINS) {
            val installedVer = plugin.getInstalledVersion(context)
            if (installedVer != null) {
                val latestVer = prefs.getString("pref_plugin_latest_" + plugin.id, null)
                // Without a cached tag, the plugin is still listed, with a null latest version and
                // no update.
                val isUpdate = if (latestVer != null) {
                    isNewerVersion(installedVer, latestVer)
                } else {
                    false
                }
                result.add(
                    PluginUpdateStatus(
                        plugin,
                        installedVer,
                        latestVer,
                        isUpdate
                    )
                )
            }
        }
        return result
    }

    /**
     * Evaluate if app has an update
     */
    fun hasAppUpdate(context: Context): Boolean {
        // With no cached tag, there is no update. The comparison uses the installed app's own
        // version.
        val latest = getAppLatestVersion(context) ?: return false
        @Suppress("DEPRECATION")
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: return false
        // The installed version goes in as current, so a cached tag older than the installed build
        // returns false.
        return isNewerVersion(installed, latest)
    }

    /**
     * Semantic versions check
     */
    fun isNewerVersion(current: String, remote: String): Boolean {
        // For example, v2.0.3-beta becomes 2.0.3. Everything after the first hyphen is dropped, so
        // 2.0.3-beta and 2.0.3 compare equal.
        val cVer = current.removePrefix("v").substringBefore("-").trim()
        val rVer = remote.removePrefix("v").substringBefore("-").trim()

        // Each part keeps only its leading digits, so 3rc1 gives 3. A part starting with a
        // non-digit is dropped entirely, which shifts later parts left: 1.x.5 reads as [1, 5].
        val cParts = cVer.split(".")
            .mapNotNull { part ->
                part.takeWhile { it.isDigit() }.toIntOrNull()
            }
        val rParts = rVer.split(".")
            .mapNotNull { part ->
                part.takeWhile { it.isDigit() }.toIntOrNull()
            }

        // Missing positions count as 0, so 1.2 equals 1.2.0. For 1.2.9 against 1.3, index 1
        // compares 3 with 2 and returns true.
        val len = maxOf(cParts.size, rParts.size)
        for (i in 0 until len) {
            val v1 = cParts.getOrElse(i) { 0 }
            val v2 = rParts.getOrElse(i) { 0 }
            if (v2 > v1) return true
            if (v2 < v1) return false
        }
        // Equal versions are not newer, and neither are two unparseable strings that both give
        // empty lists.
        return false
    }

    /**
     * Perform asynchronous fetching of all updates, cache them, notify state flow
     */
    suspend fun checkAllUpdates(context: Context): Pair<Boolean, ArrayList<PluginUpdateStatus>> = coroutineScope {
        // The app request and all plugin requests start before any await. Whether they overlap
        // depends on the caller's dispatcher, since fetchLatestTag blocks its thread.
        val appUpdateDeferred = async { fetchLatestTag("https://api.github.com/repos/ExampleDev/ExampleKeyboard/releases/latest") }
        
        val latestTagsDeferred = PLUGINS.map { plugin ->
            plugin to async { fetchLatestTag(plugin.repoReleasesApi) }
        }

        val appVer = appUpdateDeferred.await()
        // Awaiting in PLUGINS order keeps each tag paired with its plugin.
        val pluginTags = latestTagsDeferred.map { (plugin, job) -> plugin to job.await() }

        val prefs = DeviceProtectedUtils.getSharedPreferences(context)
        // The androidx edit helper applies the changes to the in-memory preferences at once, so
        // the reads below already see the new tags before the disk write finishes.
        prefs.edit {
            // The check time is recorded even when every request failed.
            putLong("pref_last_update_check_time", System.currentTimeMillis())
            
            // Null tags are skipped rather than cleared, so a failed fetch keeps the previously
            // cached value.
            if (appVer != null) {
                putString("pref_app_latest_tag", appVer)
            }

            for ((plugin, tag) in pluginTags) {
                if (tag != null) {
                    putString("pref_plugin_latest_" + plugin.id, tag)
                }
            }
        }

        // Notify listeners
        _updateState.value += 1

        // Both values are computed from the cache after the bump, not from the fetched tags, so
        // they match what a later read of the cache returns.
        Pair(hasAppUpdate(context), getInstalledPluginStatuses(context))
    }
}
