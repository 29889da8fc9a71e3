/*
 * Launches SettingsActivity through a Compose test rule and checks that its first screen is the
 * main list, showing the settings title and the keypress sounds entry.
 */
package helium314.keyboard.settings

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<SettingsActivity>()

    @Test
    fun startsOnTheMainList() {
        compose.onNodeWithText("LeanType settings").assertExists()
        compose.onNodeWithText("Keypress sounds").assertExists()
    }
}
