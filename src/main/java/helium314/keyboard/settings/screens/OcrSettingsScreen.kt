/*
 * Builds the settings screen for text recognition from camera images, laid out as five cards:
 * plugin status, camera permission, text clean-up options, capture behavior, and shortcut notes.
 * Plugin presence and camera permission are each read once into remembered Compose state. Each is
 * then changed only by its own callback: the plugin preference's change hook or the permission
 * launcher's result. The state change triggers recomposition, which swaps the affected card's
 * summary text. The other rows hand their keys and defaults to ListPreference and
 * SwitchPreference, and this screen never reads those stored values back.
 */
package helium314.keyboard.settings.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.ocr.OcrPluginLoader
import helium314.keyboard.settings.SearchSettingsScreen
import helium314.keyboard.settings.Setting
import helium314.keyboard.settings.preferences.ListPreference
import helium314.keyboard.settings.preferences.LoadOcrPluginPreference
import helium314.keyboard.settings.preferences.Preference
import helium314.keyboard.settings.preferences.PreferenceCategory
import helium314.keyboard.settings.preferences.SwitchPreference

@Composable
fun OcrSettingsScreen(onClickBack: () -> Unit) {
    val context = LocalContext.current
    // Checked once, when this composable enters composition. After that only the onPluginChanged
    // hook below updates it, so a plugin added or removed by any other route is not shown until
    // the screen is composed anew.
    var pluginLoaded by remember { mutableStateOf(OcrPluginLoader.hasPlugin(context)) }
    // Holds the permission as it stood at first composition. Only the launcher result below
    // changes it, so a grant revoked in system settings while this screen stays composed still
    // shows as granted.
    var cameraGranted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // The callback receives the user's answer as a Boolean and stores it. Writing cameraGranted
    // recomposes the permission card, so its description changes from the request text to the
    // granted text with no manual refresh.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        cameraGranted = granted
    }

    // Each pair holds a display label and the value that identifies the choice, and the default
    // passed below must be one of these second elements. The labels are resolved once through
    // remember, so they keep the strings from first composition until the composable leaves
    // composition.
    val scripts = remember { listOf(
        context.getString(R.string.ocr_script_latin) to "latin",
        context.getString(R.string.ocr_script_all) to "all",
        context.getString(R.string.ocr_script_devanagari) to "devanagari",
        context.getString(R.string.ocr_script_chinese) to "chinese",
        context.getString(R.string.ocr_script_japanese) to "japanese",
        context.getString(R.string.ocr_script_korean) to "korean"
    )}
    // Casing choices, built the same way as scripts. The ListPreference below uses "as_is" as its
    // default.
    val casings = remember { listOf(
        context.getString(R.string.ocr_casing_as_is) to "as_is",
        context.getString(R.string.ocr_casing_sentence) to "sentence",
        context.getString(R.string.ocr_casing_lower) to "lower",
        context.getString(R.string.ocr_casing_upper) to "upper",
        context.getString(R.string.ocr_casing_title_case) to "title"
    )}
    // Line-join choices. The ListPreference below uses "newline" as its default.
    val lineJoins = remember { listOf(
        context.getString(R.string.ocr_line_join_newline) to "newline",
        context.getString(R.string.ocr_line_join_space) to "space",
        context.getString(R.string.ocr_line_join_comma) to "comma",
        context.getString(R.string.ocr_line_join_bullet) to "bullet",
        context.getString(R.string.ocr_line_join_numbered) to "numbered"
    )}
    // Exactly the 13 keys used by the 3 ListPreference rows and 10 SwitchPreference rows below, in
    // on-screen order. The permission, plugin and shortcut rows have no key here. A preference
    // added below with a new key needs a matching entry here, or SearchSettingsScreen receives a
    // list that no longer matches the screen.
    val prefKeys = remember { listOf(
        "pref_ocr_script",
        "pref_ocr_casing",
        "pref_ocr_line_join_format",
        "pref_ocr_keep_line_breaks",
        "pref_ocr_trim_whitespace",
        "pref_ocr_dehyphenate",
        "pref_ocr_normalize_punctuation",
        "pref_ocr_strip_bullets",
        "pref_ocr_remove_noise",
        "pref_ocr_auto_copy",
        "pref_ocr_auto_insert",
        "pref_ocr_suggest_screenshot_text",
        "pref_ocr_persist_flash"
    )}

    // Receives the back handler, the title and the key list. The trailing lambda supplies the card
    // layout.
    SearchSettingsScreen(
        onClickBack = onClickBack,
        title = stringResource(R.string.ocr_settings_title),
        settings = prefKeys,
    ) {
        // A single scrolling column holds all five cards, so they scroll together as one page.
        Column(Modifier
            .verticalScroll(rememberScrollState())
            .padding(vertical = 8.dp)
        ) {
            // One colour set is built here and shared by every card, so all five cards keep the
            // same surface colour.
            val filledCard = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainer
            )

            // Plugin Section
            Card(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                colors = filledCard
            ) {
                Column {
                    PreferenceCategory(title = stringResource(R.string.ocr_plugin_category))
                    // The summary text follows pluginLoaded. When the preference reports a change,
                    // the hook queries OcrPluginLoader.hasPlugin again rather than relying on what
                    // the change was, so the summary tracks the loader's actual answer.
                    LoadOcrPluginPreference(
                        title = stringResource(R.string.ocr_plugin_title),
                        summary = stringResource(
                            if (pluginLoaded) R.string.libraries_status_active
                            else R.string.libraries_status_not_installed
                        ),
                        icon = R.drawable.ic_ocr,
                        false,
                        onPluginChanged = {
                            pluginLoaded = OcrPluginLoader.hasPlugin(context)
                        }
                    )
                }
            }

            // Camera Permission Section
            Card(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                colors = filledCard
            ) {
                Column {
                    PreferenceCategory(title = stringResource(R.string.ocr_permissions_category))
                    // This row is built with the same icon as the plugin row. Its description
                    // follows cameraGranted, switching between the request text and the granted
                    // text.
                    Preference(
                        name = stringResource(R.string.ocr_camera_permission),
                        description = stringResource(
                            if (cameraGranted) R.string.ocr_camera_permission_granted
                            else R.string.ocr_camera_permission_desc
                        ),
                        icon = R.drawable.ic_ocr,
                        onClick = {
                            if (!cameraGranted) {
                                // This line runs only while permission is missing, so once the
                                // permission is granted, a tap does nothing. The system answer
                                // comes back through permLauncher's callback and not as a return
                                // value here.
                                permLauncher.launch(Manifest.permission.CAMERA)
                            }
                        }
                    )
                }
            }

            // Text Options Section
            Card(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                colors = filledCard
            ) {
                Column {
                    PreferenceCategory(title = stringResource(R.string.ocr_text_options_category))

                    // Only this list passes an onValueChanged hook. Any new script selection calls
                    // OcrPluginLoader.resetRecognizer, while casing and line-join changes trigger
                    // no extra call from this screen.
                    ListPreference(
                        Setting(context, "pref_ocr_script", R.string.ocr_script_title, null) { },
                        items = scripts,
                        default = "latin",
                        onValueChanged = { _ -> OcrPluginLoader.resetRecognizer() }
                    )

                    // No change hook is attached here, so a new casing value has no immediate
                    // effect from this screen.
                    ListPreference(
                        Setting(context, "pref_ocr_casing", R.string.ocr_casing_title, null) { },
                        items = casings,
                        default = "as_is"
                    )

                    // Has a default of "newline" and no change hook.
                    ListPreference(
                        Setting(context, "pref_ocr_line_join_format", R.string.ocr_line_join_title, null) { },
                        items = lineJoins,
                        default = "newline"
                    )

                    // Six clean-up switches follow. Line breaks, whitespace trimming,
                    // dehyphenation and noise removal default to on, while punctuation
                    // normalization and bullet stripping default to off.
                    SwitchPreference(
                        name = stringResource(R.string.ocr_keep_line_breaks),
                        key = "pref_ocr_keep_line_breaks",
                        default = true,
                        description = stringResource(R.string.ocr_keep_line_breaks_summary)
                    )

                    // Defaults to on.
                    SwitchPreference(
                        name = stringResource(R.string.ocr_trim_whitespace),
                        key = "pref_ocr_trim_whitespace",
                        default = true,
                        description = stringResource(R.string.ocr_trim_whitespace_summary)
                    )

                    // Defaults to on.
                    SwitchPreference(
                        name = stringResource(R.string.ocr_dehyphenate),
                        key = "pref_ocr_dehyphenate",
                        default = true,
                        description = stringResource(R.string.ocr_dehyphenate_summary)
                    )

                    // Defaults to off.
                    SwitchPreference(
                        name = stringResource(R.string.ocr_normalize_punctuation),
                        key = "pref_ocr_normalize_punctuation",
                        default = false,
                        description = stringResource(R.string.ocr_normalize_punctuation_summary)
                    )

                    // Defaults to off.
                    SwitchPreference(
                        name = stringResource(R.string.ocr_strip_bullets),
                        key = "pref_ocr_strip_bullets",
                        default = false,
                        description = stringResource(R.string.ocr_strip_bullets_summary)
                    )

                    // Defaults to on, the last of the six clean-up switches.
                    SwitchPreference(
                        name = stringResource(R.string.ocr_remove_noise),
                        key = "pref_ocr_remove_noise",
                        default = true,
                        description = stringResource(R.string.ocr_remove_noise_summary)
                    )
                }
            }

            // Behavior Section
            Card(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                colors = filledCard
            ) {
                Column {
                    PreferenceCategory(title = stringResource(R.string.ocr_behavior_category))
                    // Four behavior switches follow. Auto-copy and screenshot-text suggestion
                    // default to on, while auto-insert and keeping the flash on default to off.
                    // Unlike the other rows, the first two pass literal description text instead
                    // of string resources.
                    SwitchPreference(
                        name = stringResource(R.string.ocr_auto_copy),
                        key = "pref_ocr_auto_copy",
                        default = true,
                        description = "Automatically copy recognized text to clipboard"
                    )

                    // Defaults to off.
                    SwitchPreference(
                        name = stringResource(R.string.ocr_auto_insert),
                        key = "pref_ocr_auto_insert",
                        default = false,
                        description = "Automatically insert recognized text into the editor"
                    )

                    // Defaults to on.
                    SwitchPreference(
                        name = stringResource(R.string.ocr_suggest_screenshot_text),
                        key = "pref_ocr_suggest_screenshot_text",
                        default = true,
                        description = stringResource(R.string.ocr_suggest_screenshot_text_summary)
                    )

                    // Defaults to off.
                    SwitchPreference(
                        name = stringResource(R.string.ocr_persist_flash),
                        key = "pref_ocr_persist_flash",
                        default = false,
                        description = stringResource(R.string.ocr_persist_flash_summary)
                    )
                }
            }

            // Keyboard Shortcuts Info
            Card(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                colors = filledCard
            ) {
                Column {
                    PreferenceCategory(title = stringResource(R.string.ocr_shortcuts_category))
                    // The two shortcut rows pass an empty onClick, so they only display their name
                    // and description, and a tap changes nothing.
                    Preference(
                        name = stringResource(R.string.ocr_shortcut_capture),
                        onClick = { },
                        description = stringResource(R.string.ocr_shortcut_capture_desc)
                    )
                    // Shows the study-mode shortcut text. Like the capture row above, it has an
                    // empty click handler.
                    Preference(
                        name = stringResource(R.string.ocr_shortcut_study_mode),
                        onClick = { },
                        description = stringResource(R.string.ocr_shortcut_study_mode_desc)
                    )
                }
            }
        }
    }
}
