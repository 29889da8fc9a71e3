/*
 * Tests checkForUpdates and the version rules of AppUpdatesManager and PluginUpdateHelper against
 * release JSON served by the DownloadServer stub. The check tests run blocking on Dispatchers.IO,
 * since the check does network work. check() passes plain holders for the status text and the
 * checking flag and asserts that the flag ends cleared. After each check the tests assert the
 * status text, the tags stored in the preferences, the updateState counter and the
 * installed-plugin statuses.
 */
package helium314.keyboard.settings.updates

import android.content.pm.PackageInfo
import androidx.compose.runtime.MutableState
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.preferences.PluginUpdateHelper
import helium314.keyboard.settings.screens.checkForUpdates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.DownloadServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppUpdatesManagerTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val server = DownloadServer()

    @After
    fun tearDown() = server.close()

    /**
     * Serves release JSON carrying [tag] at the "latest release" URL of [repo] under ExampleDev.
     */
    private fun release(repo: String, tag: String) = server.serve("https://api.github.com/repos/ExampleDev/$repo/releases/latest", """{"tag_name": "$tag", "name": "x"}""")

    // plain holders: snapshot state written from this non-Compose test would keep later Compose tests from idling
    private class Holder<T>(override var value: T) : MutableState<T> {
        override fun component1() = value
        override fun component2(): (T) -> Unit = { value = it }
    }
    /**
     * The status text starts empty and the checking flag starts true.
     */
    private val status = Holder("")
    private val checking = Holder(true)

    /**
     * Setting the flag before every call lets the assertion show that checkForUpdates itself
     * cleared it.
     */
    private suspend fun check() {
        checking.value = true
        checkForUpdates(context, status, checking)
        assertFalse(checking.value) // cleared each time
    }

    @Test
    fun checkForUpdatesShowsTheNewerReleaseStoresWhatTheServerSaidAndReportsInstalledPlugins() = runBlocking(Dispatchers.IO) {
        // A file in filesDir makes the handwriting plugin count as installed.
        File(context.filesDir, "handwriting_plugin.apk").writeText("apk") // installed; its version is unreadable, so "1.0"
        // The GIF plugin is installed as a package at 2.0, the same as its release, so no update
        // is reported for it.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.leanbitlab.leantype.gif"; versionName = "2.0" })
        // Seeded so it is visible that the 500 answer below leaves the stored tag in place.
        context.prefs().edit { putString("pref_plugin_latest_ocr", "v0.9") }
        release("ExampleKeyboard", "v5.0.0")
        release("ExampleKeyboard-Handwriting-Plugin", "v1.2")
        release("ExampleKeyboard-Gif-Plugin", "v2.0")
        release("ExampleKeyboard-Translation-Plugin", "v3.0") // not installed
        server.serve("https://api.github.com/repos/ExampleDev/ExampleKeyboard-OCR-Plugin/releases/latest", "down", status = 500)
        // Read before the check so the test can assert that the counter rises by exactly one.
        val before = AppUpdatesManager.updateState.value

        check()

        assertEquals("Update available: v5.0.0", status.value)
        val prefs = context.prefs()
        assertEquals("v5.0.0", prefs.getString("pref_app_latest_tag", null))
        assertEquals("v3.0", prefs.getString("pref_plugin_latest_translation", null))
        assertEquals("v0.9", prefs.getString("pref_plugin_latest_ocr", null)) // the failed check keeps the tag
        assertTrue(prefs.getLong("pref_last_update_check_time", 0) > 0)
        assertEquals(before + 1, AppUpdatesManager.updateState.value)
        val statuses = AppUpdatesManager.getInstalledPluginStatuses(context)
        // Only installed plugins are listed, in this order. Translation has a stored tag but is
        // not installed, so it is absent.
        assertEquals(listOf("gif" to false, "handwriting" to true), statuses.map { it.plugin.id to it.isUpdateAvailable })
        assertEquals("1.0", statuses[1].installedVersion)
        assertEquals("v1.2", statuses[1].latestVersion)
    }

    @Test
    fun checkForUpdatesIsUpToDateOnTheSameReleaseAndOnABadAnswer() = runBlocking(Dispatchers.IO) {
        // A tag no newer than the running app's version gives "Up to date".
        release("ExampleKeyboard", "v4.3.9")
        check()
        assertEquals("Up to date", status.value)
        // Raises the app's own version so that v5.0.0 becomes the same release.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "5.0.0" // the app was upgraded
        release("ExampleKeyboard", "v5.0.0")
        check()
        assertEquals("Up to date", status.value)
        // A server error and a 200 answer that is not JSON both count as no update.
        for ((answer, code) in listOf("down" to 500, "not json" to 200)) {
            server.serve("https://api.github.com/repos/ExampleDev/ExampleKeyboard/releases/latest", answer, status = code)
            // Resetting the text makes the assertion below see only what this check wrote.
            status.value = ""
            check()
            assertEquals("Up to date", status.value) // a failed check is no update
        }
    }

    @Test
    fun versionsCompareByTheirOwnRules() {
        // Versions compare component by component, so 10 ranks above 9. A leading "v" and a
        // missing trailing ".0" do not make a version newer, and neither does a "-beta" suffix on
        // the same numbers.
        assertTrue(AppUpdatesManager.isNewerVersion("1.2.9", "v1.10.0"))
        assertFalse(AppUpdatesManager.isNewerVersion("1.3", "v1.3.0"))
        assertFalse(AppUpdatesManager.isNewerVersion("2.0.3", "v2.0.3-beta"))
        assertTrue(AppUpdatesManager.isNewerVersion("2.0.3rc1", "2.0.4"))
        // As with the app, 1.10 ranks above 1.2, and 1.0 equals 1.0.0.
        assertTrue(PluginUpdateHelper.isUpdateAvailable("v1.2", "1.10"))
        assertFalse(PluginUpdateHelper.isUpdateAvailable("1.0", "1.0.0"))
        assertFalse(PluginUpdateHelper.isUpdateAvailable("2.1", "v2.0.9"))
    }

    @Test
    fun fetchLatestReleaseTagIsNullOnAnErrorAnswerOrNoServer() = runBlocking {
        release("ExampleKeyboard-CJK-Plugin", "v4")
        server.serve("https://api.github.com/repos/ExampleDev/missing/releases/latest", "{}", status = 404)
        // The repository is given as "owner/name", and the tag is read from the served JSON.
        assertEquals("v4", PluginUpdateHelper.fetchLatestReleaseTag("ExampleDev/ExampleKeyboard-CJK-Plugin"))
        assertNull(PluginUpdateHelper.fetchLatestReleaseTag("ExampleDev/missing"))
        // No server listens on port 9, so the request fails with a network error and the result is
        // null.
        System.setProperty(DownloadServer.PROPERTY, "127.0.0.1:9") // nothing listens there: a network error
        assertNull(PluginUpdateHelper.fetchLatestReleaseTag("ExampleDev/ExampleKeyboard-CJK-Plugin"))
    }
}
