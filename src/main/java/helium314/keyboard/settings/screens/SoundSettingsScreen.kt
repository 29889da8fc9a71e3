/*
 * Builds the keypress sound settings page as a Compose screen that reads its values straight from
 * shared preferences on every composition. It relies on the activity's preference-change flow to
 * trigger recomposition after any switch or slider writes a value. The first card always shows the
 * sound toggle, and the volume slider appears only while sound is on. The pack picker and
 * acoustics cards appear only while sound is on. Both pack rows set a local flag that opens the
 * pack download dialog, and dismissing the dialog clears it.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.media.AudioManager
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.sound.CustomSoundManager
import helium314.keyboard.latin.sound.SoundPackImporter
import helium314.keyboard.latin.utils.getActivity
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.NextScreenIcon
import helium314.keyboard.settings.SearchSettingsScreen
import helium314.keyboard.settings.SettingsActivity
import helium314.keyboard.settings.dialogs.SoundPackDownloadDialog
import helium314.keyboard.settings.preferences.PreferenceCategory
import helium314.keyboard.settings.preferences.Preference
import helium314.keyboard.settings.preferences.SliderPreference
import helium314.keyboard.settings.preferences.SwitchPreference
import java.util.Locale

@Composable
fun SoundSettingsScreen(onClickBack: () -> Unit) {
    val context = LocalContext.current
    // Remembered so the preferences lookup happens once per composition lifetime, not on every
    // recomposition.
    val prefs = remember { context.prefs() }
    val activity = context.getActivity() as? SettingsActivity
    // The value is never used; reading it subscribes this composable to the flow, so a preference
    // change recomposes the screen and the plain prefs reads below run again. Without a
    // SettingsActivity the flow is null and nothing subscribes.
    val prefChanged = activity?.prefChanged?.collectAsState()?.value // recompose on changed preferences

    // Re-reading values on change is handled by observing prefChanged state
    val soundOn = prefs.getBoolean("sound_on", false)
    // Kept with remember, so the flag survives recomposition but not a configuration change.
    val showSoundPackDialog = remember { mutableStateOf(false) }

    // A missing string falls back to "system", so every later branch can compare against that one
    // value.
    val soundStyle = prefs.getString("keypress_sound_style", "system") ?: "system"
    // The manifest is looked up only for non-system styles; it stays null when no manifest is
    // found.
    val manifest = if (soundStyle != "system") SoundPackImporter.getManifest(context, soundStyle) else null
    // Display name chain: the system style shows the localized label, otherwise the manifest name,
    // otherwise the raw style key. For example, a style "clicky" with no manifest shows "clicky".
    val soundPackName = if (soundStyle == "system") 
        stringResource(R.string.prefs_keypress_sound_style_system)
    else 
        manifest?.name ?: soundStyle

    // An empty settings list keeps these rows out of search results, because the content is a
    // hand-built layout.
    SearchSettingsScreen(
        onClickBack = onClickBack,
        title = stringResource(R.string.sound_packs_title),
        settings = emptyList(), // Non-searchable custom UI
    ) {
        val scrollState = rememberScrollState()
        Column(modifier = Modifier
            .verticalScroll(scrollState)
            .padding(vertical = 8.dp)
        ) {
            // Card 1: Keypress Sound Toggle & Volume
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    PreferenceCategory(title = stringResource(R.string.sound_on_keypress))
                    // Toggling writes "sound_on", which fires prefChanged, so soundOn is re-read
                    // and the other sections show or hide.
                    SwitchPreference(
                        name = stringResource(R.string.sound_on_keypress),
                        key = "sound_on",
                        default = false,
                        icon = R.drawable.ic_play_arrow,
                    )

                    if (soundOn) {
                        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                        // The range starts just below zero so the leftmost position stores a
                        // negative value, shown as "system default". Any value of zero or more
                        // shows as a percent, for example 0.37 gives "37%".
                        SliderPreference(
                            name = stringResource(R.string.prefs_keypress_sound_volume_settings),
                            prefName = "keypress_sound_volume",
                            default = -0.01f,
                            range = -0.01f..1f,
                            displayValue = { 
                                if (it < 0f) stringResource(R.string.settings_system_default)
                                else "${(it * 100).toInt()}%"
                            },
                            onFinalValue = { volume ->
                                volume?.let {
                                    // fall back to the system click if the custom sound could not be played
                                    if (!CustomSoundManager.getInstance(context).playSound(it, 0.5f, 0)) {
                                        // The system click is reached only when playSound returns
                                        // false. It is played at the same slider value, which can
                                        // be the negative default value.
                                        audioManager?.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, it)
                                    }
                                }
                            }
                        )
                    }
                }
            }

            // Cards 2 and 3 depend on the same soundOn read as the volume slider, so all three
            // appear together.
            if (soundOn) {
                // Card 2: Sound Pack Picker
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        PreferenceCategory(title = stringResource(R.string.sound_pack_category_title))
                        
                        // The description is the resolved soundPackName, so it shows the localized
                        // system label, the manifest name or the raw key.
                        Preference(
                            name = stringResource(R.string.prefs_keypress_sound_style_settings),
                            onClick = { showSoundPackDialog.value = true },
                            description = soundPackName,
                            icon = R.drawable.ic_play_arrow
                        ) { NextScreenIcon() }

                        // True only for a non-system style whose manifest was found.
                        if (manifest != null) {
                            // Blank parts are dropped before joining. A version "1.2" with a blank
                            // author gives "v1.2", and both present gives "v1.2 • by " followed by
                            // the author.
                            val details = listOfNotNull(
                                manifest.versionName.takeIf { it.isNotBlank() }?.let { "v$it" },
                                manifest.author?.takeIf { it.isNotBlank() }?.let { "by $it" }
                            ).joinToString(" \u2022 ")
                            
                            // A null summary is skipped, and an empty details string becomes null,
                            // so no trailing newline is added when only the summary exists.
                            val displayedSummary = listOfNotNull(
                                manifest.summary,
                                details.takeIf { it.isNotBlank() }
                            ).joinToString("\n")

                            // The row is hidden when both parts are empty or whitespace. It opens
                            // the same dialog as the picker row.
                            if (displayedSummary.isNotBlank()) {
                                Preference(
                                    name = stringResource(R.string.sound_pack_active_info_title),
                                    onClick = { showSoundPackDialog.value = true },
                                    description = displayedSummary
                                )
                            }
                        }
                    }
                }

                // Card 3: Acoustic Properties
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        PreferenceCategory(title = stringResource(R.string.prefs_sound_acoustics_category))
                        
                        // For example, 1.25 displays as "1.25x (125%)". Locale.US keeps the
                        // decimal point as a dot whatever the device locale is.
                        SliderPreference(
                            name = stringResource(R.string.prefs_sound_pitch_scale),
                            prefName = "sound_pitch_scale",
                            default = 1.0f,
                            range = 0.5f..1.5f,
                            displayValue = { "${String.format(Locale.US, "%.2f", it)}x (${(it * 100).toInt()}%)" },
                            onFinalValue = { pitch ->
                                // Preview the current pitch
                                pitch?.let {
                                    // The preview uses the soundStyle read during this composition
                                    // together with the pitch the user released on.
                                    CustomSoundManager.getInstance(context).previewSound(soundStyle, it)
                                }
                            }
                        )

                        // These three switches only write their keys. Their defaults differ:
                        // random pitch and stereo pan start on, and dynamic velocity starts off.
                        SwitchPreference(
                            name = stringResource(R.string.prefs_sound_random_pitch),
                            key = "sound_random_pitch",
                            default = true,
                            description = stringResource(R.string.prefs_sound_random_pitch_summary),
                        )

                        SwitchPreference(
                            name = stringResource(R.string.prefs_sound_stereo_pan),
                            key = "sound_stereo_pan",
                            default = true,
                            description = stringResource(R.string.prefs_sound_stereo_pan_summary),
                        )

                        SwitchPreference(
                            name = stringResource(R.string.prefs_sound_dynamic_velocity),
                            key = "sound_dynamic_velocity",
                            default = false,
                            description = stringResource(R.string.prefs_sound_dynamic_velocity_summary),
                        )
                    }
                }
            }

            // The dialog is placed inside the scrolling column and is composed only while the flag
            // is true. Both pack rows set the flag, and dismissing the dialog clears it.
            if (showSoundPackDialog.value) {
                SoundPackDownloadDialog(
                    onDismissRequest = { showSoundPackDialog.value = false }
                )
            }
        }
    }
}
