/*
 * Tests the text expander's plain-text editor, which shows the stored shortcuts as "=== name ==="
 * blocks, each holding an optional "[image: path]" line and then the text. Before each test the
 * shortcut cache is cleared, the preferences are seeded with two shortcuts, and the screen is
 * opened. Saving first shows a dialog listing what was added, replaced and removed. Once
 * confirmed, the old data is kept under pref_text_expander_data_previous, which the restore action
 * swaps with the current data. Import and export go through started-for-result intents that the
 * tests answer with file URIs.
 */
package helium314.keyboard.settings.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.core.content.edit
import helium314.keyboard.latin.utils.TextExpanderUtils
import helium314.keyboard.latin.utils.TextExpanderUtils.ShortcutEntry
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.SettingsActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

// wide enough for the editor's top bar, whose actions overlap its back button on narrower screens
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TextExpanderTextEditorTest {
    @get:Rule
    val compose = createAndroidComposeRule<SettingsActivity>()
    /**
     * A getter, so it always reads through the activity the rule currently holds, including after
     * the activity is recreated.
     */
    private val prefs get() = compose.activity.prefs()

    /**
     * Two shortcuts, one with an image path, so the image line is part of the rendered text.
     */
    private val stored = mapOf(
        "sig" to ShortcutEntry("Best regards,\nMe"),
        "addr" to ShortcutEntry("1 Main Street", "/data/pic.png"),
    )
    /**
     * The editor's expected rendering: blocks sorted by name, a blank line between blocks, and a
     * trailing newline.
     */
    private val storedText = "=== addr ===\n[image: /data/pic.png]\n1 Main Street\n\n=== sig ===\nBest regards,\nMe\n"

    @Before
    fun setUp() {
        // Cleared before the preferences are written, so the screen reads this seed rather than a
        // map cached by an earlier test.
        TextExpanderUtils.clearCache()
        prefs.edit { putString("pref_text_expander_data", JSONObject(mapOf("shortcuts" to stored)).toString()) }
        compose.onNodeWithText("Text expander").performClick()
    }

    /**
     * Reads the text field's current content from its EditableText semantics.
     */
    private fun editorText() = compose.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text
    private fun setText(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun opensWithTheStoredShortcutsSortedAndSortsTheText() {
        assertEquals(storedText, editorText())
        // Blocks are given out of order so that sorting must reorder them.
        setText("=== b ===\ntwo\n\n=== a ===\none\n")
        compose.onNodeWithContentDescription("Sort shortcuts").performClick()
        assertEquals("=== a ===\none\n\n=== b ===\ntwo\n", editorText())
    }

    @Test
    fun savingAsksWithTheDiffAndKeepsThePreviousData() {
        // Text before the first header makes the whole text invalid, so a toast appears and
        // nothing is saved.
        setText("some words\n=== x ===\ny\n")
        compose.onNodeWithText("Save").performClick()
        assertEquals("The text is not valid shortcut text", ShadowToast.getTextOfLatestToast())

        // Against the stored data, addr has changed text and so counts as replaced, brb is new and
        // counts as added, and sig is missing and counts as removed.
        setText("=== addr ===\n2 Side Road\n\n=== brb ===\nbe right back\n")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Added (1): brb").assertExists()
        compose.onNodeWithText("Replaced (1): addr").assertExists()
        compose.onNodeWithText("Removed (1): sig").assertExists()
        buttons("Save").onLast().performClick()

        // Cleared so that getShortcuts reads the saved preferences rather than a cached map.
        TextExpanderUtils.clearCache()
        assertEquals(mapOf("addr" to ShortcutEntry("2 Side Road"), "brb" to ShortcutEntry("be right back")),
            TextExpanderUtils.getShortcuts(compose.activity))
        // The backup holds the data exactly as it was before the save.
        assertEquals(stored, TextExpanderUtils.parseShortcutsJson(prefs.getString("pref_text_expander_data_previous", null)!!))
        assertEquals("=== addr ===\n2 Side Road\n\n=== brb ===\nbe right back\n", editorText())
    }

    @Test
    fun savingAReformattedTextKeepsNoBackup() {
        // The same two shortcuts in a different order, without the blank line or the final
        // newline. This parses equal to the stored data, so nothing is backed up, and the editor
        // then shows the normalised text.
        setText("=== sig ===\nBest regards,\nMe\n=== addr ===\n[image: /data/pic.png]\n1 Main Street")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("No changes to save").assertExists()
        buttons("Save").onLast().performClick()
        assertFalse(prefs.contains("pref_text_expander_data_previous"))
        assertEquals(storedText, editorText())
    }

    @Test
    fun restoreSwapsCurrentAndPreviousAndClosingAsksBeforeDiscarding() {
        // The restore action is hidden while there is no previous data.
        compose.onNodeWithContentDescription("Restore previous shortcuts").assertDoesNotExist()
        prefs.edit { putString("pref_text_expander_data_previous", JSONObject(mapOf("shortcuts" to mapOf("old" to ShortcutEntry("o")))).toString()) }
        // Recreating the activity makes the screen read the newly written backup, so the restore
        // action appears.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("Text expander").performClick()
        compose.onNodeWithContentDescription("Restore previous shortcuts").performClick()
        // Confirms in the dialog. Afterwards the current data and the previous data have swapped
        // places.
        buttons("Restore previous shortcuts").onLast().performClick()
        assertEquals("=== old ===\no\n", editorText())
        assertEquals(stored, TextExpanderUtils.parseShortcutsJson(prefs.getString("pref_text_expander_data_previous", null)!!))

        setText("=== new ===\nn\n")
        // Leaving with unsaved edits asks first, and discarding returns to the main settings
        // screen.
        compose.onNodeWithContentDescription("Back").performClick()
        buttons("Discard unsaved changes").onLast().performClick()
        compose.onNodeWithText("LeanType settings").assertExists()
    }

    @Test
    fun exportsTheTextAndImportsATextFile() {
        val activity = compose.activity
        val exported = File(activity.cacheDir, "export.txt")
        compose.onNodeWithContentDescription("Export shortcuts").performClick()
        val exportIntent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, exportIntent.intent.action)
        shadowOf(activity).receiveResult(exportIntent.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(exported)))
        compose.waitForIdle()
        assertEquals(storedText, exported.readText())
        // No toast was shown for the export.
        assertNull(ShadowToast.getTextOfLatestToast())

        // The CRLF line ending in the file becomes a plain newline in the editor.
        val imported = File(activity.cacheDir, "import.txt").apply { writeText("=== hi ===\r\nhello\n") }
        compose.onNodeWithContentDescription("Import file").performClick()
        val importIntent = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(importIntent.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(imported)))
        compose.waitForIdle()
        assertEquals("=== hi ===\nhello\n", editorText())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    // the buttons with that text; the dialog's comes last
    private fun buttons(text: String) = compose.onAllNodes(hasText(text) and hasClickAction())
}
