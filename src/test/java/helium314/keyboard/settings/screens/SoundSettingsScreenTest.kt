/*
 * Drives the keypress-sounds settings screen under Robolectric and checks what each action leaves
 * in the shared preferences and in the sound pool of the manager that
 * CustomSoundManager.getInstance returns. Each test sets "sound_on" and the sound style through
 * open() before opening the screen. Pack tests then open the sound pack dialog, filter it through
 * its text field and click a row. Catalog downloads are answered by the DownloadServer stub, which
 * each test closes afterwards so its system property is cleared. SoundPackImportTest runs the
 * composition on a StandardTestDispatcher so that the import's toast comes on the main thread.
 */
package helium314.keyboard.settings.screens

import android.app.Activity
import android.content.Intent
import android.media.SoundPool
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.edit
import helium314.keyboard.latin.sound.CustomSoundManager
import helium314.keyboard.latin.sound.SoundPackImporter
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSoundPool
import org.robolectric.shadows.ShadowToast
import stubs.DownloadServer
import kotlinx.coroutines.test.StandardTestDispatcher
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SoundSettingsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<SettingsActivity>()
    private val server = DownloadServer()
    /**
     * A getter rather than a stored value, so each read goes through the activity the rule holds
     * at that moment.
     */
    private val prefs get() = compose.activity.prefs()

    @After
    fun tearDown() = server.close()

    /**
     * The preferences are written before the row is clicked, so the screen reads them when it is
     * composed. The defaults give sound on with the "system" style.
     */
    private fun open(soundOn: Boolean = true, style: String = "system") {
        prefs.edit { putBoolean("sound_on", soundOn); putString("keypress_sound_style", style) }
        compose.onNodeWithText("Keypress sounds").performClick()
    }

    /**
     * Reads the private soundPool field by reflection and wraps it in Robolectric's shadow, which
     * records every path played along with its volumes and rate.
     */
    private fun soundPool(): ShadowSoundPool = shadowOf(CustomSoundManager::class.java.getDeclaredField("soundPool")
        .apply { isAccessible = true }.get(CustomSoundManager.getInstance(compose.activity)) as SoundPool)

    /**
     * Returns the absolute path of a pack's first sound file, which is the key the shadow pool
     * records playbacks under.
     */
    private fun packSound(pack: String) = SoundPackImporter.getPackSoundFiles(compose.activity, pack).first().absolutePath

    /**
     * Requiring both the text and a click action selects the row that opens the dialog, not merely
     * some node that shows this text.
     */
    private fun openDialog() = compose.onNode(hasText("Sound pack") and hasClickAction()).performClick()

    @Test
    fun soundOnAndAReleasedVolumePlaysAKeySound() {
        // Sound starts off, so the volume row is hidden and only appears once the switch below
        // turns sound on.
        open(soundOn = false, style = "click")
        compose.onNodeWithText("Keypress volume").assertDoesNotExist()
        // Of the nodes carrying this text, the second one is clicked.
        compose.onAllNodesWithText("Sound on keypress")[1].performClick()
        assertTrue(prefs.getBoolean("sound_on", false))
        compose.onNodeWithText("Keypress volume").performClick()
        // Sets the slider to 0.4 through its semantics action. Releasing it stores the value and
        // plays one preview, so single() fails on zero playbacks or on several.
        compose.onNode(hasSetProgress()).performSemanticsAction(SemanticsActions.SetProgress) { it(0.4f) }
        assertEquals(0.4f, prefs.getFloat("keypress_sound_volume", 0f), 0.001f)
        val playback = soundPool().getPathPlaybacks(packSound("click")).single()
        // Takes the louder of the two channels, so the check holds whichever channel carries the
        // set volume.
        assertEquals(0.4f, maxOf(playback.leftVolume, playback.rightVolume), 0.001f)

        // Closes the volume dialog so the pitch row can be scrolled to.
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Pitch").performScrollTo().performClick()
        compose.onNode(hasSetProgress()).performSemanticsAction(SemanticsActions.SetProgress) { it(1.2f) }
        assertEquals(1.2f, prefs.getFloat("sound_pitch_scale", 0f), 0.001f)
        // The 0.05 tolerance covers the random pitch: 4% of 1.2 is 0.048.
        assertEquals(1.2f, soundPool().getPathPlaybacks(packSound("click")).last().rate, 0.05f) // random pitch: within 4%
    }

    @Test
    fun pickingABuiltInPackStoresAppliesAndPreviewsItAndTheScreenShowsIt() {
        open()
        openDialog()
        // Typing "type" filters the list so that Click drops out while Typewriter stays.
        compose.onNode(hasSetTextAction()).performTextInput("type")
        compose.onNodeWithText("Click (built-in: click)").assertDoesNotExist()
        compose.onNodeWithText("Typewriter (built-in: typewriter)").performClick()
        assertEquals("typewriter", prefs.getString("keypress_sound_style", null))
        assertTrue(soundPool().wasPathPlayed(packSound("typewriter")))
        // A true result shows the picked pack is loaded in the shared manager, not only stored in
        // the preferences.
        assertTrue(CustomSoundManager.getInstance(compose.activity).playSound(1f, 0.5f, 1))
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Typewriter").assertExists()
        // The row's summary is the pack's description, a newline, then "v<version> • by <author>".
        compose.onNodeWithText("Mechanical typewriter strikes\nv1.0 • by LeanType").assertExists()
    }

    @Test
    fun downloadsACatalogPackAndSelectsItWhileAFailedDownloadLeavesTheRowTappable() {
        // Both URLs serve the bubble archive. The mechanical download therefore fails its checksum
        // check, while the bubble download passes.
        server.serve("https://downloads.example/sound-packs/releases/download/v1/bubble.zip", File("stubs/sound_packs/bubble.zip").readBytes())
        server.serve("https://downloads.example/sound-packs/releases/download/v1/mechanical.zip", File("stubs/sound_packs/bubble.zip").readBytes())
        open()
        openDialog()
        compose.onNode(hasSetTextAction()).performTextInput("Mech")
        compose.onNodeWithText("Mechanical").performClick() // checksum does not match
        // Waits until exactly one request was made and the row no longer has the Disabled
        // property, meaning the failed download has re-enabled it.
        compose.waitUntil(5_000) { // tappable again once the download failed
            server.requests.size == 1 && compose.onNode(hasText("Mechanical") and hasClickAction()).fetchSemanticsNode().config.contains(SemanticsProperties.Disabled).not()
        }
        // A failed download neither selects a pack nor leaves an installed one behind.
        assertFalse(prefs.getString("keypress_sound_style", null) == "bubble")
        assertTrue(SoundPackImporter.getInstalledCustomPacks(compose.activity).isEmpty())

        compose.onNode(hasSetTextAction()).performTextReplacement("Bub")
        compose.onNodeWithText("Bubble").performClick()
        compose.waitUntil(5_000) { prefs.getString("keypress_sound_style", null) == "bubble" }
        // The archive unpacks into filesDir/sound_packs/bubble as its manifest plus two sounds.
        assertEquals(listOf("manifest.json", "pop_1.wav", "pop_2.wav"), File(compose.activity.filesDir, "sound_packs/bubble").list()!!.sorted())
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Round bubbly pops\nv2.1 • by Pack maker").assertExists()
    }

    /**
     * Matches whichever node offers SetProgress, which is the open dialog's slider.
     */
    private fun hasSetProgress() = androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
}

/** The import, whose toast must come on the main thread: the dialog's coroutines resume there after their IO work, as on a device. */
@RunWith(RobolectricTestRunner::class)
class SoundPackImportTest {
    /**
     * The composition's coroutines run on a queued test dispatcher instead of running immediately.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createAndroidComposeRule(SettingsActivity::class.java, StandardTestDispatcher())
    private val prefs get() = compose.activity.prefs()

    @Test
    fun importsAnArchiveAndRefusesACorruptOne() {
        prefs.edit { putBoolean("sound_on", true) }
        compose.onNodeWithText("Keypress sounds").performClick()
        compose.onNode(hasText("Sound pack") and hasClickAction()).performClick()
        val activity = compose.activity
        // Presses Import, checks that a GET_CONTENT request was started, answers it with the
        // file's URI and waits for the screen to go idle.
        fun pick(file: File) {
            compose.onNodeWithText("Import").performClick()
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            compose.waitForIdle()
        }
        // The pack id comes from the file name. For example "My Pack!.zip" becomes "my_pack_": the
        // name is lowercased, the space and the "!" each become an underscore, and the extension
        // is dropped.
        pick(File(activity.cacheDir, "My Pack!.zip").apply { writeBytes(File("stubs/sound_packs/mechanical.zip").readBytes()) })
        compose.waitUntil(5_000) { prefs.getString("keypress_sound_style", null) == "my_pack_" }
        assertEquals(listOf("mech_a.wav", "mech_b.wav"), File(activity.filesDir, "sound_packs/my_pack_").list()!!.sorted())
        compose.onNode(hasSetTextAction()).performTextInput("My_")
        // The imported pack is listed under its capitalised id with an "(imported)" suffix.
        compose.onNodeWithText("My_pack_ (imported)").assertExists()

        pick(File(activity.cacheDir, "broken.zip").apply { writeText("not a zip") })
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Could not import the sound pack" }
        // The corrupt archive adds no pack, so only the earlier import remains.
        assertEquals(listOf("my_pack_"), SoundPackImporter.getInstalledCustomPacks(activity))
    }
}
