/*
 * Builds settings rows that read and write the app's default preferences, with Preference as the
 * shared row layout. SwitchPreference, SliderPreference and ListPreference read their stored value
 * with remember keyed on prefChangeCount, which collects SettingsActivity's prefChanged counter. A
 * write goes straight to SharedPreferences through edit, and the activity's listener then counts
 * up, so the row recomposes with the new value. Outside SettingsActivity the count is null, so
 * each value is read once and then kept.
 */
package helium314.keyboard.settings.preferences

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import helium314.keyboard.latin.utils.getActivity
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.Setting
import helium314.keyboard.settings.SettingsActivity
import helium314.keyboard.settings.dialogs.PreferenceDialog
import kotlin.math.roundToInt

/** A settings row: icon, name and description, then [content] (a value or control) at its end. */
@Composable
fun Preference(
    name: String,
    onClick: () -> Unit,
    description: String? = null,
    @DrawableRes icon: Int? = null,
    content: @Composable (RowScope.() -> Unit)? = null,
) {
    // The whole row width, padding included, takes clicks, because clickable comes before padding.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(painterResource(icon), null, Modifier.size(24.dp))
            Spacer(Modifier.width(16.dp))
        }
        // weight(1f) gives the texts the space left over after the icon and the content, so long
        // text wraps instead of pushing the control off the row.
        Column(Modifier.weight(1f)) {
            Text(name, style = MaterialTheme.typography.bodyLarge)
            if (description != null)
                Text(description, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (content != null) content()
    }
}

@Composable
fun PreferenceCategory(title: String) {
    Text(
        title,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp)
    )
}

/** Re-read on every preference change that SettingsActivity announces. */
@Composable
private fun prefChangeCount(): Int? {
    // getActivity unwraps ContextWrapper layers to find the activity, and any host other than
    // SettingsActivity yields null here.
    val activity = LocalContext.current.getActivity() as? SettingsActivity
    return activity?.prefChanged?.collectAsState()?.value
}

/** A row with a switch that flips and stores the boolean preference [key]. */
@Composable
fun SwitchPreference(
    name: String,
    key: String,
    default: Boolean,
    @DrawableRes icon: Int? = null,
    description: String? = null,
) {
    val prefs = LocalContext.current.prefs()
    val changes = prefChangeCount()
    // Keyed on the count, the preference is read again whenever the count changes, for example
    // from 3 to 4 after any key is written.
    val checked = remember(changes) { prefs.getBoolean(key, default) }
    // The row click and the switch both store the value through flip. The shown state changes only
    // after the listener counts up and the key of remember changes.
    val flip = { value: Boolean -> prefs.edit { putBoolean(key, value) } }
    Preference(name, { flip(!checked) }, description, icon) {
        Switch(checked = checked, onCheckedChange = flip)
    }
}

/** A row that opens a slider; the released value is stored under [prefName] and handed to [onFinalValue]. */
@Composable
fun SliderPreference(
    name: String,
    prefName: String,
    default: Float,
    range: ClosedFloatingPointRange<Float>,
    displayValue: @Composable (Float) -> String,
    onFinalValue: (Float?) -> Unit,
) {
    val prefs = LocalContext.current.prefs()
    val changes = prefChangeCount()
    val stored = remember(changes) { prefs.getFloat(prefName, default) }
    var showDialog by remember { mutableStateOf(false) }
    // The row shows the stored value, not the slider's live value.
    Preference(name, { showDialog = true }, displayValue(stored))
    if (showDialog) {
        // This state is created inside the if and dropped when the dialog closes, so the slider
        // starts from the stored value every time it opens.
        var value by remember { mutableFloatStateOf(stored) }
        PreferenceDialog(onDismissRequest = { showDialog = false }, title = name) {
            Column(Modifier.padding(horizontal = 8.dp)) {
                Text(displayValue(value))
                // Dragging updates only the local value. Storing and onFinalValue happen once,
                // when the drag ends, with the last value.
                Slider(
                    value = value,
                    onValueChange = { value = it },
                    valueRange = range,
                    onValueChangeFinished = {
                        prefs.edit { putFloat(prefName, value) }
                        onFinalValue(value)
                    },
                )
            }
        }
    }
}

/** A row that opens a single-choice list of [items] (label to stored value) for [setting]'s key. */
@Composable
fun ListPreference(
    setting: Setting,
    items: List<Pair<String, String>>,
    default: String,
    onValueChanged: (String) -> Unit = { },
) {
    val prefs = LocalContext.current.prefs()
    val changes = prefChangeCount()
    // A stored null falls back to the default as well.
    val selected = remember(changes) { prefs.getString(setting.key, default) ?: default }
    var showDialog by remember { mutableStateOf(false) }
    // The row shows the label whose stored value matches, or the raw stored value when no item
    // matches.
    Preference(setting.title, { showDialog = true }, items.firstOrNull { it.second == selected }?.first ?: selected)
    if (showDialog) {
        PreferenceDialog(onDismissRequest = { showDialog = false }, title = setting.title) {
            Column {
                items.forEach { (label, value) ->
                    Row(
                        Modifier.fillMaxWidth().selectable(value == selected) {
                            // Selecting an item closes the dialog and then stores and reports its
                            // value. Choosing the item that is already selected still writes it
                            // and calls onValueChanged.
                            showDialog = false
                            prefs.edit { putString(setting.key, value) }
                            onValueChanged(value)
                        }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null because the whole row is selectable, so a tap on the
                        // radio button is handled by the row.
                        RadioButton(selected = value == selected, onClick = null)
                        Text(label, Modifier.padding(start = 8.dp))
                    }
                }
            }
        }
    }
}

/** A progress fraction as a percentage to append to a text, e.g. " 42%". */
fun Float.toPercentageDigit(): String = " ${(this * 100).roundToInt()}%"
