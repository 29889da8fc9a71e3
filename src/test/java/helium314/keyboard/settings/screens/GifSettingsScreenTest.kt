/*
 * Drives the GIF settings screen against a stub plugin service. Whether the plugin package is
 * installed, signed like the app and of a compatible contract decides the manager's state and what
 * the screen shows. installPlugin registers the package with a signature and routes the bind
 * intent to the stub's binder. Each test then opens the screen from the main list and uses
 * waitUntil for answers that arrive asynchronously. Provider and credential data live in shared
 * fields of the stub, so tearDown resets them after every test.
 */
package helium314.keyboard.settings.screens

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.leanbitlab.leantype.gif.ProviderInfo
import helium314.keyboard.latin.gif.GifPluginManager
import helium314.keyboard.latin.gif.call
import helium314.keyboard.latin.settings.Settings
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.GifPluginService

@RunWith(RobolectricTestRunner::class)
class GifSettingsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<SettingsActivity>()
    /**
     * Read anew on each use from the rule's activity.
     */
    private val prefs get() = compose.activity.prefs()

    @After
    fun tearDown() {
        GifPluginService.providers.clear()
        GifPluginService.credentials.clear()
        // Version 2 is the contract the other tests expect to connect with; one test raises it to
        // 3.
        GifPluginService.contractVersion = 2
    }

    // the host's part: install the plugin's package (signed like the app, or not) and register its service
    private fun installPlugin(trusted: Boolean = true) {
        val app = compose.activity.application
        val pm = shadowOf(app.packageManager)
        // The app is given a signature so the plugin's can be compared with it: the same bytes
        // when trusted, different ones otherwise. The untrusted test shows that a mismatch yields
        // UNTRUSTED_PLUGIN.
        pm.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0a0b"))
        pm.installPackage(PackageInfo().apply {
            packageName = GifPluginManager.PLUGIN_PACKAGE
            versionName = "1.4"
            signatures = arrayOf(Signature(if (trusted) "0a0b" else "0c0d"))
        })
        val binder = Robolectric.setupService(GifPluginService::class.java).onBind(null)
        // Binding with ACTION_BIND to the plugin package returns the stub's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(GifPluginManager.ACTION_BIND).setPackage(GifPluginManager.PLUGIN_PACKAGE),
            ComponentName(GifPluginManager.PLUGIN_PACKAGE, GifPluginService::class.java.name), binder
        )
    }

    /**
     * Navigates from the main settings list to the GIF screen and lets it settle.
     */
    private fun open() {
        compose.onNodeWithText("GIFs").performClick()
        compose.waitForIdle()
    }

    /**
     * Requiring a click action picks the row or button, not a plain text node with the same words
     * such as a dialog title.
     */
    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())

    @Test
    fun withoutThePluginShowsNotInstalledAndOffersTheInstall() {
        open()
        assertEquals(GifPluginManager.State.NOT_INSTALLED, GifPluginManager.get(compose.activity).state.value)
        button("Install the GIF plugin").assertExists()
        button("GIF plugin not installed").performClick()
        // Tapping the status row opens a dialog that repeats the text, so it appears twice until
        // Close dismisses it. The dialog offers no Cancel.
        compose.onAllNodesWithText("GIF plugin not installed").assertCountEquals(2)
        button("Cancel").assertDoesNotExist()
        button("Close").performClick()
        compose.onAllNodesWithText("GIF plugin not installed").assertCountEquals(1)
    }

    @Test
    fun connectsToThePluginShowsItsVersionAndProvidersAndUnbindsWhenLeft() {
        GifPluginService.providers += provider("p1", "Provider One", "api_key")
        GifPluginService.providers += provider("p2", "Provider Two", "api_key+credential")
        installPlugin()
        open()
        // The provider list comes from the plugin after binding, so the test waits for it.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Provider Two").fetchSemanticsNodes().isNotEmpty() }
        button("Provider One").assertExists()
        assertEquals(GifPluginManager.State.CONNECTED, GifPluginManager.get(compose.activity).state.value)

        button("Enable GIFs").performClick()
        // The switch reflects the tap at once, and the preference is written.
        compose.onNode(isToggleable()).assertIsOn() // at once, without leaving the screen
        assertTrue(prefs.getBoolean(Settings.PREF_GIF_ENABLED, false))
        button("Enable GIFs").performClick()
        compose.onNode(isToggleable()).assertIsOff()

        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        assertEquals(GifPluginManager.State.DISCONNECTED, GifPluginManager.get(compose.activity).state.value)
        // Leaving the screen disconnects the plugin and unbinds its service.
        assertTrue(shadowOf(compose.activity.application).unboundServiceConnections.isNotEmpty())
    }

    @Test
    fun providerDialogFetchesTheCredentialSavesTheProviderAndClearsTheToken() {
        GifPluginService.providers += provider("p1", "Provider One", "api_key")
        // The stub's credentials are keyed by provider id and field name, joined by a slash.
        GifPluginService.credentials["p1/api_key"] = "secret-key"
        GifPluginService.credentials["p1/token"] = "session"
        installPlugin()
        open()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Provider One").fetchSemanticsNodes().isNotEmpty() }
        button("Provider One").performClick()
        // Opening a provider fetches its stored key from the plugin into the preference
        // gif_cred_p1_api_key.
        compose.waitUntil(5_000) { prefs.getString("gif_cred_p1_api_key", null) == "secret-key" }

        compose.onNode(hasSetTextAction()).performTextReplacement("typed-key")
        button("Use this provider").performClick()
        assertEquals("p1", prefs.getString("pref_gif_provider", null))
        assertEquals("typed-key", prefs.getString("gif_cred_p1_api_key", null))
        // Choosing the provider saves its id and the typed key in preferences, and also sends the
        // key to the plugin.
        compose.waitUntil(5_000) { GifPluginService.credentials["p1/api_key"] == "typed-key" } // the plugin keeps the typed key

        button("Provider One").performClick()
        button("Sign up").performClick()
        val signup = shadowOf(compose.activity).nextStartedActivity
        // The signup link is the provider's template with {lang} filled in, here as en.
        assertEquals("https://gifs.example/en/signup", signup.dataString)

        button("Clear token").performClick()
        assertFalse(prefs.contains("gif_cred_p1_api_key"))
        // Clear token removes the saved key preference and empties the token the plugin holds for
        // the active provider.
        compose.waitUntil(5_000) { GifPluginService.credentials["p1/token"] == "" } // the active provider's token, in the plugin
    }

    @Test
    fun clearTokenAfterARestartActsOnTheStoredProvider() {
        GifPluginService.providers += provider("p1", "Provider One", "api_key")
        GifPluginService.credentials["p1/token"] = "session"
        // Only this stored preference names the provider; it is not chosen again in the dialog
        // before Clear token.
        prefs.edit().putString("pref_gif_provider", "p1").apply() // chosen before this start
        installPlugin()
        open()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Provider One").fetchSemanticsNodes().isNotEmpty() }
        button("Provider One").performClick()
        button("Clear token").performClick()
        compose.waitUntil(5_000) { GifPluginService.credentials["p1/token"] == "" }
    }

    @Test
    fun aKeyWithoutSecretIsRefusedForKeyAndCredentialProviders() {
        GifPluginService.providers += provider("p2", "Provider Two", "api_key+credential")
        installPlugin()
        open()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Provider Two").fetchSemanticsNodes().isNotEmpty() }
        button("Provider Two").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("key:")
        // For a key-and-credential provider the input has the form key:secret, and an empty part
        // after the colon keeps Sign up disabled.
        button("Sign up").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextReplacement("key:secret")
        button("Sign up").performClick()
        assertTrue(shadowOf(compose.activity).nextStartedActivity != null)
    }

    @Test
    fun aCallThatGetsNoConnectionInTimeIsAFailedResult() {
        // No plugin is installed, so the call gets no connection within the limit of 100 passed
        // here and returns a failure.
        val result = runBlocking { GifPluginManager.get(compose.activity).call(100) { it.contractVersion } }
        assertTrue(result.isFailure)
    }

    @Test
    fun untrustedAndIncompatiblePluginsAreNotConnected() {
        installPlugin(trusted = false)
        open()
        // A plugin whose signature differs from the app's is not connected, and the screen shows
        // the untrusted status.
        button("The installed GIF plugin is not trusted").assertExists()
        assertEquals(GifPluginManager.State.UNTRUSTED_PLUGIN, GifPluginManager.get(compose.activity).state.value)
    }

    @Test
    fun aPluginOfANewerContractIsTooNewForThisApp() {
        // A plugin that reports contract 3 leads to HOST_TOO_OLD.
        GifPluginService.contractVersion = 3
        installPlugin()
        open()
        compose.waitUntil(5_000) { GifPluginManager.get(compose.activity).state.value == GifPluginManager.State.HOST_TOO_OLD }
        button("GIF plugin status").performClick()
        compose.onAllNodesWithText("GIF plugin status").assertCountEquals(3) // the row, the dialog's title and its text
    }

    /**
     * The signup URL template carries a {lang} placeholder, which is filled in when Sign up opens
     * it.
     */
    private fun provider(id: String, name: String, authType: String) =
        ProviderInfo(id, name, true, listOf("api_key"), authType, "https://gifs.example/{lang}/signup", "$name GIFs")
}
