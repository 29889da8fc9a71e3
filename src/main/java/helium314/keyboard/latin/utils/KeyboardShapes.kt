/*
 * Gives drawables the keyboard's corner radius from settings. The radius helper converts dp to
 * pixels, and both the search bar background and the recursive corner rounding use it.
 */
package helium314.keyboard.latin.utils

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable

import androidx.core.graphics.ColorUtils

import helium314.keyboard.latin.common.ColorType
import helium314.keyboard.latin.settings.Settings

fun keyboardCornerRadiusPx(resources: Resources): Float {
    // A negative setting falls back to 8 dp, which at density 2.75 gives 22 px.
    val radiusDp = Settings.getValues().mKeyBorderRadius.takeIf { it >= 0f } ?: 8f
    return radiusDp * resources.displayMetrics.density
}

fun keyboardSearchBarBackground(resources: Resources): GradientDrawable = GradientDrawable().apply {
    cornerRadius = keyboardCornerRadiusPx(resources)
    // Tool bar expand key color at half its alpha as a subtle background.
    val accent = Settings.getValues().mColors[ColorType.TOOL_BAR_EXPAND_KEY_BACKGROUND]
    setColor(ColorUtils.setAlphaComponent(accent, Color.alpha(accent) / 2))
}

fun Drawable.withKeyboardCorners(resources: Resources): Drawable {
    // Mutating first keeps the radius change off the state shared with other drawables loaded from
    // the same resource.
    val drawable = mutate()
    when (drawable) {
        is GradientDrawable -> drawable.cornerRadius = keyboardCornerRadiusPx(resources)
        is LayerDrawable -> {
            // Layers are rounded by recursion, so nested layer drawables are handled too.
            // Drawables of any other type keep their shape.
            for (index in 0 until drawable.numberOfLayers) {
                drawable.getDrawable(index)?.withKeyboardCorners(resources)
            }
        }
    }
    return drawable
}
