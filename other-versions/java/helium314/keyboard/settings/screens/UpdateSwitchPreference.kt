/*
 * Renders a setting as a switch that defaults to on and copies each toggle into the caller's
 * MutableState, so composables reading that state recompose.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import helium314.keyboard.settings.Setting
import helium314.keyboard.settings.preferences.SwitchPreference

class UpdateSwitchPreference(
    private val state: MutableState<Boolean>,
) : @Composable (Setting) -> Unit {
    /**
     * remember keeps one onClick lambda across recompositions.
     */
    @Composable
    override fun invoke(setting: Setting) =
        SwitchPreference(setting, def = true, onClick = remember { { v: Boolean -> state.value = v } })
}
