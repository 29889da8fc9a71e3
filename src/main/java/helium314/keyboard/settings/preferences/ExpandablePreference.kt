/*
 * Shows a settings row with an arrow that reports and toggles whether a section is expanded. A
 * section counts as expanded when its stored boolean is true or when a jump has opened it. A click
 * stores the opposite of the shown state and removes the key from the jump-opened list in the
 * saved jump state. It then signals the activity so the stored value is read again.
 */
package helium314.keyboard.settings.preferences

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.core.content.edit
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.utils.getActivity
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.JumpState
import helium314.keyboard.settings.Setting
import helium314.keyboard.settings.SettingsActivity
import helium314.keyboard.settings.jumpOpenedSections
import helium314.keyboard.settings.screenState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A preference that toggles whether its section is expanded.
 * The section is also shown as expanded while a jump has opened it.
 */
@Composable
fun ExpandablePreference(setting: Setting) {
    val ctx = LocalContext.current
    val prefs = ctx.prefs()
    val activity = ctx.getActivity() as? SettingsActivity
    // Without a SettingsActivity this local flow never emits, so the stored value is read only
    // once.
    val prefChanged = activity?.prefChanged ?: MutableStateFlow(0)
    val prefChangedValue = prefChanged.collectAsState().value

    // Keyed on the counter, so the value is re-read after every prefChanged signal.
    val checked = remember(prefChangedValue) { prefs.getBoolean(setting.key, false) }
    val expanded = if (checked) true else (setting.key in jumpOpenedSections())
    val jumpState = JumpState(screenState())
    val onClick = remember(expanded, prefs, setting, jumpState, activity) {
        {
            // This uses !expanded, not !checked: a section opened only by a jump (checked false,
            // expanded true) is stored as false and collapses.
            prefs.edit { putBoolean(setting.key, !expanded) }
            val savedState = jumpState.state
            if (savedState != null) {
                val openedSections = savedState.get<ArrayList<String>>("settings_jump_opened_sections")
                // Remove this section from the sections opened by a jump
                if (openedSections != null && setting.key in openedSections) {
                    // If the key stayed in this list, the section would still show as expanded
                    // after the false value is stored.
                    jumpState.setOpenedSections(openedSections - setting.key)
                }
            }
            if (activity != null)
                activity.prefChanged()
        }
    }
    Preference(
        name = setting.title,
        onClick = onClick,
        description = setting.description,
        content = {
            Icon(
                painter = painterResource(R.drawable.ic_arrow_right),
                contentDescription = null,
                modifier = Modifier.rotate(if (expanded) 90f else 0f)
            )
        },
    )
}
