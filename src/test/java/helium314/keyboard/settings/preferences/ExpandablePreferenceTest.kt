/*
 * Checks that a collapsible settings section opens and closes when its title is tapped, and that
 * it keeps that state in preferences under the setting's key. When a settings jump has opened the
 * section, a tap closes it again and also removes it from the jump's saved list. A bare navigation
 * host renders only the section and a text showing fineTuneExpanded for its key.
 */
package helium314.keyboard.settings.preferences

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.JumpState
import helium314.keyboard.settings.Setting
import helium314.keyboard.settings.SettingsActivity
import helium314.keyboard.settings.fineTuneExpanded
import helium314.keyboard.settings.screenState
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpandablePreferenceTest {
    @get:Rule
    val compose = createAndroidComposeRule<SettingsActivity>()

    @Test
    fun opensClosesStoresItsStateAndDropsAJumpOpeningWhenTapped() {
        val prefs = compose.activity.prefs()
        // The title resource renders as "Text options", the text tapped below.
        val setting = Setting(compose.activity, "ocr_section", R.string.ocr_text_options_category, R.string.ocr_keep_line_breaks_summary) { }
        var savedState: SavedStateHandle? = null
        compose.runOnUiThread {
            compose.activity.setContent {
                NavHost(rememberNavController(), "screen") {
                    composable("screen") {
                        // The screen's saved state handle is kept so that a jump can be simulated
                        // later.
                        savedState = screenState()
                        ExpandablePreference(setting)
                        // Reading prefChanged recomposes this screen on every preference change,
                        // so the open or closed text follows each tap.
                        compose.activity.prefChanged.collectAsState().value // the section's content follows the preference
                        Text(if (fineTuneExpanded(prefs, setting.key)) "open" else "closed")
                    }
                }
            }
        }
        compose.onNodeWithText("closed").assertExists()
        compose.onNodeWithText("Text options").performClick()
        assertTrue(prefs.getBoolean("ocr_section", false))
        compose.onNodeWithText("open").assertExists()
        compose.onNodeWithText("Text options").performClick()
        assertFalse(prefs.getBoolean("ocr_section", true))
        compose.onNodeWithText("closed").assertExists()

        // A jump marks the section as opened in the saved state while its preference stays false,
        // and fineTuneExpanded still reports it open.
        compose.runOnUiThread { JumpState(savedState).setOpenedSections(listOf("ocr_section", "other")) }
        compose.onNodeWithText("open").assertExists() // a jump opened it
        compose.onNodeWithText("Text options").performClick()
        assertFalse(prefs.getBoolean("ocr_section", true))
        // The tap stores false and removes only this key from the saved list, leaving "other".
        assertEquals(arrayListOf("other"), savedState!!.get<ArrayList<String>>("settings_jump_opened_sections"))
        compose.onNodeWithText("closed").assertExists()
    }
}
