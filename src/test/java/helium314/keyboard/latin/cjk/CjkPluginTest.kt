/*
 * Robolectric tests for installing, checking and removing the CJK plugin. Two of them go through
 * the settings preference composable and a local download stub. The preference looks up the latest
 * release, downloads an APK named for the device's target ABI, and unpacks it. No dex can load on
 * the JVM, so an install ends with a failure toast; the shared assets and the matching native
 * library stay, while the APK files are removed. Tests pause the Compose clock once the UI is
 * shown, and they idle the main looper themselves while waiting for the result.
 */
package helium314.keyboard.latin.cjk

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import helium314.keyboard.settings.SettingsActivity
import helium314.keyboard.settings.preferences.LoadCjkPluginPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import stubs.DownloadServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class CjkPluginTest {
    @get:Rule
    val compose = createAndroidComposeRule<SettingsActivity>()
    /**
     * Answers registered URLs with canned bodies and records the requests it gets; tearDown closes
     * it.
     */
    private val server = DownloadServer()
    private val context get() = compose.activity

    @After
    fun tearDown() = server.close()

    // After the release lookup the row's coroutine goes on on a download worker. With the clock paused, the frame it
    // asks for from there waits until this (main) thread moves the clock, instead of being run on that worker.
    private fun pauseFramesOnceShown() {
        compose.waitForIdle()
        compose.mainClock.autoAdvance = false
    }

    /**
     * Builds an in-memory zip laid out like the plugin: a dex, a library for the target ABI, one
     * for an unmatched ABI, a dictionary asset and an unrelated asset.
     */
    private fun pluginApk(): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            for ((name, content) in listOf("classes.dex" to "dex", "lib/${CjkPluginLoader.getTargetAbi()}/libpinyin.so" to "elf",
                "lib/none/libother.so" to "elf", "assets/pinyin_dict.dat" to "dict", "assets/readme.txt" to "text")) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(content.toByteArray())
            }
        }
        return bytes.toByteArray()
    }

    @Test
    fun thePreferenceDownloadsThePluginOfTheLatestReleaseAndImportsIt() {
        server.serve("https://api.github.com/repos/ExampleDev/ExampleKeyboard-CJK-Plugin/releases/latest", """{"tag_name":"v3.1"}""")
        // The APK URL embeds the v3.1 tag from the release response above, so both responses must
        // agree.
        server.serve("https://downloads.example/addon/releases/download/v3.1/cjk_plugin-${CjkPluginLoader.getTargetAbi()}.apk", pluginApk())
        var succeeded = false
        // setContent has to run on the UI thread.
        compose.runOnUiThread { context.setContent { LoadCjkPluginPreference(title = "Load CJK plugin", onSuccess = { succeeded = true }) } }
        pauseFramesOnceShown()
        compose.onNodeWithText("Load CJK plugin").performClick()
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null } // the result comes back on the main thread
        // the download was unpacked, but no dex can load on the JVM: the plugin is removed again
        assertEquals("The CJK plugin could not be installed", ShadowToast.getTextOfLatestToast())
        assertFalse(succeeded)
        // Only the dictionary asset is kept under cjk/shared.
        assertEquals("dict", File(context.filesDir, "cjk/shared/pinyin_dict.dat").readText())
        val libDirs = File(context.filesDir, "plugin_libs").listFiles()!!
        // One library directory is created, holding only the target ABI's library; the library for
        // the unmatched ABI was skipped.
        assertEquals(listOf("libpinyin.so"), libDirs.single().list()!!.toList())
        // Both the cached download and the installed APK are gone after the failed load.
        assertFalse(File(context.cacheDir, "cjk_plugin_download.apk").exists())
        assertFalse(File(context.filesDir, "cjk_plugin.apk").exists())
        assertFalse(CjkPluginLoader.hasPlugin(context))
    }

    @Test
    fun aTapWhileThePluginDownloadsStartsNoSecondDownload() {
        val release = "https://api.github.com/repos/ExampleDev/ExampleKeyboard-CJK-Plugin/releases/latest"
        val apk = "https://downloads.example/addon/releases/download/v3.1/cjk_plugin-${CjkPluginLoader.getTargetAbi()}.apk"
        server.serve(release, """{"tag_name":"v3.1"}""")
        server.serve(apk, pluginApk())
        // The APK response is held until download is counted down, which keeps the download in
        // flight.
        val download = server.hold(apk)
        compose.runOnUiThread { context.setContent { LoadCjkPluginPreference(title = "Load CJK plugin", onSuccess = {}) } }
        pauseFramesOnceShown()
        compose.onNodeWithText("Load CJK plugin").performClick()
        compose.waitUntil(5_000) { server.requests.size == 2 } // the release, then the plugin, which is held
        // This tap comes while the first download is still held.
        compose.onNodeWithText("Load CJK plugin").performClick()
        Thread.sleep(500) // time enough for a second lookup to reach the server
        download.countDown()
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        // The count is still two, so the second tap made no request.
        assertEquals(2, server.requests.size)
    }

    @Test
    fun reportsRemovesAndCleansUp() {
        // Writing the APK file directly is enough for hasPlugin, with no download.
        File(context.filesDir, "cjk_plugin.apk").writeBytes(pluginApk())
        File(context.filesDir, "plugin_libs/cjk_1").mkdirs()
        File(context.filesDir, "cjk/user").mkdirs()
        File(context.filesDir, "cjk/user/learned.dat").writeText("words")
        assertTrue(CjkPluginLoader.hasPlugin(context))
        assertNull(CjkPluginLoader.getPluginVersion(context)) // not a real package
        CjkPluginLoader.clearUserDictionaries(context)
        // Clearing user dictionaries empties cjk/user but keeps the directory itself.
        assertEquals(0, File(context.filesDir, "cjk/user").list()!!.size)
        CjkPluginLoader.removePlugin(context)
        assertFalse(CjkPluginLoader.hasPlugin(context))
        // removePlugin also deletes the plugin's library directory.
        assertFalse(File(context.filesDir, "plugin_libs/cjk_1").exists())
    }
}
