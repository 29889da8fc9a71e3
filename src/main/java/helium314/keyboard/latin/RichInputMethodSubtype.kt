package helium314.keyboard.latin

import android.view.inputmethod.InputMethodSubtype
import java.util.Locale

/** A keyboard subtype with what the keyboard reads from it: its locale and main layout. */
class RichInputMethodSubtype(val rawSubtype: InputMethodSubtype) {
    @Suppress("DEPRECATION")
    val locale: Locale = Locale.forLanguageTag(rawSubtype.languageTag.ifEmpty { rawSubtype.locale.replace('_', '-') })

    /** The main layout, from the extra value KeyboardLayoutSet=MAIN:name. */
    val mainLayoutName: String =
        rawSubtype.getExtraValueOf("KeyboardLayoutSet")?.substringAfter("MAIN:")?.substringBefore(';') ?: "qwerty"
}
