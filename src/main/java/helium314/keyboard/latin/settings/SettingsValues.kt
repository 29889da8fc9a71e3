package helium314.keyboard.latin.settings

import android.content.Context
import android.content.SharedPreferences
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.common.ColorType
import helium314.keyboard.latin.common.Colors

/** The settings the keyboard reads, as the preferences held them when read. */
class SettingsValues(context: Context, prefs: SharedPreferences) {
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
}
