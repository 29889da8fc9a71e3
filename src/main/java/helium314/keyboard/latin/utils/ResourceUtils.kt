package helium314.keyboard.latin.utils

import android.content.res.Resources
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.settings.SettingsValues

object ResourceUtils {
    /** The scale of a floating keyboard, set while one is shown; not positive otherwise. */
    @JvmField
    var sFloatingKeyboardScaleOverride = 0f

    /** The height of the keyboard without its strip: a share of the screen, scaled as the user set it. */
    @JvmStatic
    fun getSecondaryKeyboardHeight(res: Resources, settingsValues: SettingsValues): Int {
        val screenHeight = res.displayMetrics.heightPixels
        return (res.getFraction(R.fraction.config_keyboard_height, screenHeight, screenHeight) * settingsValues.mKeyboardHeightScale).toInt()
    }
}

fun dpToPx(dp: Int, resources: Resources): Float = dp * resources.displayMetrics.density
