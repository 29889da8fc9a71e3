package helium314.keyboard.latin.common

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageButton

/** The parts of the keyboard that take a colour of the theme. */
enum class ColorType {
    STRIP_BACKGROUND, KEY_TEXT, KEY_HINT_TEXT, GESTURE_TRAIL, SUGGESTION_AUTO_CORRECT, TOOL_BAR_KEY, TOOL_BAR_EXPAND_KEY_BACKGROUND
}

/** The theme's colours; a colour the theme leaves out is 0. */
class Colors(private val colors: Map<ColorType, Int>) {
    operator fun get(type: ColorType): Int = colors[type] ?: 0

    fun setBackground(view: View, type: ColorType) {
        view.setBackgroundColor(get(type))
    }

    fun setColor(view: ImageButton, type: ColorType) {
        view.setColorFilter(get(type))
    }

    fun setColor(drawable: Drawable, type: ColorType) {
        drawable.setColorFilter(get(type), PorterDuff.Mode.SRC_IN)
    }
}
