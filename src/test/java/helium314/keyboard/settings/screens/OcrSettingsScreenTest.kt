package helium314.keyboard.settings.screens

import android.Manifest
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.DownloadServer
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class OcrSettingsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<SettingsActivity>()
    private val server = DownloadServer()

    @After
    fun tearDown() = server.close()

    private fun open() = compose.onNodeWithText("Text recognition (OCR)").performClick()

    // The row's coroutine goes on on download workers and hands its state to the composition from there. The clock
    // stays paused until the hand-over that follows the download request (a state apply off the main thread), so the
    // frames that show it run on this (main) thread, not on the worker. (A queued test dispatcher, as in
    // HandwritingSettingsScreenTest, would stall performScrollTo in the tests below.)
    private fun loadThePlugin() {
        val handedOver = AtomicBoolean()
        val observer = Snapshot.registerApplyObserver { _, _ ->
            if (server.requests.size >= 2 && Looper.myLooper() != Looper.getMainLooper()) handedOver.set(true) // release, then the download
        }
        compose.waitForIdle()
        compose.mainClock.autoAdvance = false
        compose.onAllNodesWithText("OCR plugin")[1].performClick()
        compose.waitUntil(5_000) { handedOver.get() }
        observer.dispose()
        compose.mainClock.autoAdvance = true
    }

    @Test
    fun loadingThePluginShowsItActive() {
        server.serve("https://api.github.com/repos/ExampleDev/ExampleKeyboard-OCR-Plugin/releases/latest", """{"tag_name": "1.0"}""")
        server.serve("https://github.com/ExampleDev/ExampleKeyboard-OCR-Plugin/releases/download/1.0/ocr_plugin.apk", ByteArray(100))
        open()
        loadThePlugin()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Active").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aFailedLoadStaysNotInstalled() {
        open()
        loadThePlugin() // release, then the "latest" download
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Not installed").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Not installed").assertExists()
    }

    @Test
    fun cameraRowReadsGrantedOnceGiven() {
        open()
        compose.onNodeWithText("Tap to allow camera access").performClick()
        compose.onNodeWithText("Tap to allow camera access").assertExists() // not given: still asks
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        compose.onNodeWithText("Tap to allow camera access").performClick()
        compose.onNodeWithText("Camera access granted").assertExists()
    }

    @Test
    fun listsAndSwitchesStoreWhatIsPicked() {
        val prefs = compose.activity.prefs()
        open()
        compose.onNodeWithText("Script").performScrollTo().performClick()
        compose.onNodeWithText("Korean").performClick()
        assertEquals("korean", prefs.getString("pref_ocr_script", null))
        compose.onNodeWithText("Korean").assertExists() // the row shows the choice

        compose.onNodeWithText("Join lines with").performScrollTo().performClick()
        compose.onNodeWithText("Commas").performClick()
        assertEquals("comma", prefs.getString("pref_ocr_line_join_format", null))

        compose.onNodeWithText("Keep line breaks").performScrollTo().performClick()
        assertFalse(prefs.getBoolean("pref_ocr_keep_line_breaks", true))
    }
}
