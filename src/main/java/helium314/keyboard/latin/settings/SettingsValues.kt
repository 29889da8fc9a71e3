/*
 * Reads the theme colours and the layout preferences once, at construction. A later preference
 * change takes effect only through a new instance.
 */
package helium314.keyboard.latin.settings

import android.content.Context
import android.content.SharedPreferences
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.common.ColorType
import helium314.keyboard.latin.common.Colors

/** The settings the keyboard reads, as the preferences held them when read. */
class SettingsValues(context: Context, prefs: SharedPreferences) {
    /**
     * The colours come from the app's color resources, not from the preferences, so every
     * ColorType has a value here.
     */
    @JvmField
    val mColors = Colors(mapOf(
        ColorType.STRIP_BACKGROUND to context.getColor(R.color.strip_background),
        ColorType.KEY_TEXT to context.getColor(R.color.key_text),
        ColorType.KEY_HINT_TEXT to context.getColor(R.color.key_hint_text),
        ColorType.GESTURE_TRAIL to context.getColor(R.color.gesture_trail),
        ColorType.SUGGESTION_AUTO_CORRECT to context.getColor(R.color.suggestion_auto_correct),
        ColorType.TOOL_BAR_KEY to context.getColor(R.color.tool_bar_key),
        ColorType.TOOL_BAR_EXPAND_KEY_BACKGROUND to context.getColor(R.color.tool_bar_expand_key_background),
    ))
    /**
     * A scale of 1, the default, leaves the height unchanged; the padding scale below works the
     * same way.
     */
    @JvmField
    val mKeyboardHeightScale = prefs.getFloat("pref_keyboard_height_scale", 1f)
    @JvmField
    val mBottomPaddingScale = prefs.getFloat("pref_bottom_padding_scale", 1f)
    @JvmField
    val mNarrowKeyGaps = prefs.getBoolean("pref_narrow_key_gaps", false)
    /**
     * Read whether or not mNarrowKeyGaps is on, with 1 as the default.
     */
    @JvmField
    val mNarrowKeyGapsLevel = prefs.getInt("pref_narrow_key_gaps_level", 1)
    @JvmField
    val mThemeKeyBorders = prefs.getBoolean("pref_theme_key_borders", false)
    @JvmField
    val mShowsNumberRow = prefs.getBoolean("pref_show_number_row", false)
    /** In dp; negative for the default. */
    @JvmField
    val mKeyBorderRadius = prefs.getFloat("pref_key_border_radius", -1f)
}
