/*
 * Checks the learned words screen, which lists the words of the keyboard's history dictionaries
 * per locale. Each test writes English and Chinese history files, starts the keyboard service and
 * opens the screen. Without a running keyboard the list stays empty even when a file is present.
 * The tests cover ordering, prefix search, removing one word from both the file and the running
 * dictionary, and clearing all histories.
 */
package helium314.keyboard.settings.screens

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import helium314.keyboard.latin.LatinIME
import helium314.keyboard.latin.dictionary.ExpandableBinaryDictionary
import helium314.keyboard.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LearnedWordsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<SettingsActivity>()
    private var ime: LatinIME? = null

    /**
     * The history file for each locale, taken from ExpandableBinaryDictionary.
     */
    private val english get() = ExpandableBinaryDictionary.getFile(compose.activity, Locale.US)
    private val chinese get() = ExpandableBinaryDictionary.getFile(compose.activity, Locale.CHINA)

    private fun startKeyboardAndOpen() {
        // Each line holds a word, a count and optionally a flag. Words flagged not_a_word or
        // beginning_of_sentence are not listed.
        english.writeText("hello\t5\nhelp\t9\nxyz\t50\tnot_a_word\nbegin\t40\tbeginning_of_sentence\nApple\t5\n")
        chinese.writeText("你好\t7\n")
        // The screen lists words only while a keyboard service exists, so one is created before
        // opening.
        ime = Robolectric.buildService(LatinIME::class.java).create().get()
        compose.onNodeWithText("Learned words").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("help").fetchSemanticsNodes().isNotEmpty() }
    }

    @After
    fun tearDown() {
        // Destroys the service if the test created one.
        ime?.onDestroy()
    }

    /**
     * Collects the first text of every node in screen order and keeps only the test's words, so
     * headers and labels drop out.
     */
    private fun shownWords() = compose.onAllNodesWithText("", substring = true).fetchSemanticsNodes()
        .mapNotNull { it.config.getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.Text) { null }?.firstOrNull()?.text }
        .filter { it in setOf("hello", "help", "xyz", "begin", "Apple", "你好") }

    @Test
    fun listsWordsByCountThenAlphabeticallyWithTheirLocale() {
        startKeyboardAndOpen()
        // The counts are 9, 7, 5 and 5. The two words counted 5 fall back to alphabetical order,
        // Apple before hello.
        assertEquals(listOf("help", "你好", "Apple", "hello"), shownWords())
        compose.onNodeWithText(Locale.CHINA.getDisplayName(Locale.getDefault())).assertExists()
    }

    @Test
    fun searchNarrowsByPrefix() {
        startKeyboardAndOpen()
        compose.onNode(hasSetTextAction()).performTextInput("hel")
        // Both words start with hel, and help still leads because of its higher count.
        assertEquals(listOf("help", "hello"), shownWords())
    }

    @Test
    fun removingAWordDropsItFromItsHistory() {
        startKeyboardAndOpen()
        // The first Remove button belongs to help, the first row.
        compose.onAllNodesWithContentDescription("Remove")[0].performClick() // "help"
        compose.onNodeWithText("help").assertDoesNotExist()
        // The file is rewritten in the background, so the test waits for it.
        compose.waitUntil(5_000) { !english.readText().contains("help\t") }
        val dict = ime!!.dictionaryFacilitator.dictionaryGroups.first { it.locale == Locale.US }.getSubDict("history")!!
        dict.reloadDictionaryIfRequired()
        // After a reload, the running keyboard's history dictionary no longer holds the word,
        // while other words stay in the file.
        assertFalse(dict.rawExportAllWordProperties().any { it.mWord == "help" })
        assertTrue(english.readText().contains("hello\t5"))
    }

    @Test
    fun clearAllAsksThenEmptiesEveryHistory() {
        startKeyboardAndOpen()
        compose.onNodeWithContentDescription("Clear learned words").performClick()
        compose.onNodeWithText("Forget all words the keyboard has learned?").assertExists()
        compose.onNodeWithText("Clear all").performClick()
        compose.onNodeWithText("No learned words").assertExists()
        assertEquals("Learned words cleared", ShadowToast.getTextOfLatestToast())
        // Both locale files are deleted.
        assertFalse(english.exists() || chinese.exists())
    }

    @Test
    fun withoutARunningKeyboardTheListIsEmpty() {
        // A history file exists but no keyboard is running, so the screen shows No learned words.
        english.writeText("hello\t5\n")
        compose.onNodeWithText("Learned words").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("No learned words").fetchSemanticsNodes().isNotEmpty() }
    }
}
