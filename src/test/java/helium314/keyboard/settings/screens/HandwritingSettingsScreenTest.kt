/*
 * Checks that installing the handwriting plugin from the settings screen downloads it, shows it as
 * active and reveals the integration card. A stub download server answers both the release query
 * and the APK download, so no real network is used.
 */
package helium314.keyboard.settings.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import helium314.keyboard.latin.handwriting.HandwritingLoader
import helium314.keyboard.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlinx.coroutines.test.StandardTestDispatcher
import stubs.DownloadServer

@RunWith(RobolectricTestRunner::class)
class HandwritingSettingsScreenTest {
    // the composition's coroutines, and so its frames, run on the test's main thread when it moves the clock, as on a
    // device, not on the download worker that resumes them
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createAndroidComposeRule(SettingsActivity::class.java, StandardTestDispatcher())
    /**
     * Answers the registered URLs in place of the network, and is closed after each test.
     */
    private val server = DownloadServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun loadingThePluginShowsItActiveWithItsIntegrationCard() {
        server.serve("https://api.github.com/repos/ExampleDev/ExampleKeyboard-Handwriting-Plugin/releases/latest", """{"tag_name": "v2.0"}""")
        // The release answer gives tag v2.0, and the APK, 3000 bytes of filler, is served at the
        // download path for that tag.
        server.serve("https://github.com/ExampleDev/ExampleKeyboard-Handwriting-Plugin/releases/download/v2.0/handwriting_plugin.apk", ByteArray(3000) { it.toByte() })
        compose.onNodeWithText("Handwriting").performClick()
        compose.onNodeWithText("Not installed").assertExists()
        // The integration card stays hidden until the plugin is installed.
        compose.onNodeWithText("Integration").assertDoesNotExist()

        compose.onNodeWithText("Handwriting plugin").performClick()
        // Tapping the plugin row starts the download and the load; the test waits until the status
        // reads Active.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Active").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Integration").assertExists()
        assertTrue(HandwritingLoader.hasPlugin(compose.activity))
    }
}
