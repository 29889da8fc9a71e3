/*
 * Handles a change of keyboard style: leaving Holo drops a stored holo_white color choice for both
 * day and night, then flags the icons and theme for reload.
 */
package helium314.keyboard.settings.screens

import android.content.SharedPreferences
import androidx.core.content.edit
import helium314.keyboard.keyboard.KeyboardSwitcher
import helium314.keyboard.keyboard.internal.KeyboardIconsSet
import helium314.keyboard.latin.settings.Defaults

internal class HoloThemeReset(
    private val preferences: SharedPreferences,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        // With p1 "Material" and theme_colors "holo_white", the key is removed so the default
        // applies; if the key is absent, the default itself is compared.
        if (p1 != "Holo" && preferences.getString("theme_colors", Defaults.PREF_THEME_COLORS) == "holo_white") {
            preferences.edit {
                remove("theme_colors")
            }
        }
        if (p1 != "Holo" && preferences.getString("theme_colors_night", Defaults.PREF_THEME_COLORS_NIGHT) == "holo_white") {
            preferences.edit {
                remove("theme_colors_night")
            }
        }
        // The reload flags are set on every call, even when p1 is "Holo" or nothing was removed.
        KeyboardIconsSet.needsReload = true
        KeyboardSwitcher.sInstance.setThemeNeedsReload()
    }
}
