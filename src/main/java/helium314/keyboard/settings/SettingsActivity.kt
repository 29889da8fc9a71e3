/*
 * Hosts the settings UI. The activity registers itself for preference changes in onCreate and
 * unregisters in onDestroy, and on each change it counts up prefChanged so that composables
 * collecting it re-read their values. SettingsNavHost builds a navigation graph with a "main"
 * route plus one route per screen, where each route is the string form of that screen's title
 * resource id. MainSettingsList shows a heading and one clickable title per screen, and a click
 * navigates to that id's route. Each screen's back action pops the back stack to return to the
 * list.
 */
package helium314.keyboard.settings

import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.screens.GifSettingsScreen
import helium314.keyboard.settings.screens.HandwritingSettingsScreen
import helium314.keyboard.settings.screens.LearnedWordsScreen
import helium314.keyboard.settings.screens.OcrSettingsScreen
import helium314.keyboard.settings.screens.SoundSettingsScreen
import helium314.keyboard.settings.screens.TextExpanderTextEditor
import kotlinx.coroutines.flow.MutableStateFlow

/** The launcher activity: a main settings list whose rows open the settings screens. */
class SettingsActivity : ComponentActivity(), SharedPreferences.OnSharedPreferenceChangeListener {
    /** Changes whenever a preference changes, so screens re-read what they show. */
    val prefChanged = MutableStateFlow(0)

    fun prefChanged() {
        // Counting up gives every change a new value. A StateFlow does not notify collectors when
        // it is set to an equal value, so a flag that is simply set would miss repeated changes.
        prefChanged.value++
    }

    /**
     * SharedPreferences calls this for every key in the store registered in onCreate, and the key
     * itself is ignored.
     */
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) = prefChanged()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy ties the listener to this activity's
        // lifetime.
        prefs().registerOnSharedPreferenceChangeListener(this)
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) {
                    SettingsNavHost()
                }
            }
        }
    }

    override fun onDestroy() {
        prefs().unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }
}

@Composable
private fun SettingsNavHost() {
    val navController = rememberNavController()
    // Every screen shares this back action, and popping from a screen returns to the main list
    // because that list is the start destination.
    val onClickBack: () -> Unit = { navController.popBackStack() }
    // the screens of the settings, by route; each is a row of the main list, titled as the screen
    val screens = listOf<Pair<Int, @Composable () -> Unit>>(
        R.string.gif_settings_title to { GifSettingsScreen(onClickBack) },
        R.string.libraries_hub_handwriting_title to { HandwritingSettingsScreen(onClickBack) },
        R.string.ocr_settings_title to { OcrSettingsScreen(onClickBack) },
        R.string.learned_words_title to { LearnedWordsScreen(onClickBack) },
        R.string.sound_packs_title to { SoundSettingsScreen(onClickBack) },
        R.string.settings_screen_text_expander to { TextExpanderTextEditor { onClickBack() } },
    )
    // Routes are strings: "main" for the list, and each title's resource id as text for its
    // screen, so an id of 42 becomes the route "42".
    NavHost(navController, startDestination = "main") {
        composable("main") {
            // Titles are passed in list order, so rows appear in the order of screens. navigate
            // uses the same toString form that the routes were registered under.
            MainSettingsList(screens.map { it.first }) { navController.navigate(it.toString()) }
        }
        // Destructures each pair into the title id, which becomes the route, and the composable
        // drawn while that route is open.
        screens.forEach { (title, screen) ->
            composable(title.toString()) { screen() }
        }
    }
}

@Composable
private fun MainSettingsList(titles: List<Int>, onOpen: (Int) -> Unit) {
    // Vertical scrolling keeps every row reachable when the list is taller than the screen.
    Column(Modifier.verticalScroll(rememberScrollState())) {
        Text(
            stringResource(R.string.ime_settings),
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.padding(16.dp)
        )
        // The whole row width, padding included, takes clicks, because clickable comes before
        // padding in the modifier chain.
        titles.forEach { title ->
            Text(
                stringResource(title),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.fillMaxWidth().clickable { onOpen(title) }.padding(16.dp)
            )
        }
    }
}
