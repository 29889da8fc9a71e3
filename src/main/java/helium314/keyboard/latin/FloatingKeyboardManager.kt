package helium314.keyboard.latin

import android.content.Context
import helium314.keyboard.latin.utils.prefs

/** The keyboard can float over the app instead of sitting at the bottom of the screen. */
object FloatingKeyboardManager {
    const val PREF_FLOATING_KEYBOARD = "pref_floating_keyboard"

    @JvmStatic
    fun isFloatingMode(context: Context): Boolean = context.prefs().getBoolean(PREF_FLOATING_KEYBOARD, false)
}
