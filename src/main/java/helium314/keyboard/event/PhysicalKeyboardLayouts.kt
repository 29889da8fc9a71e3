/*
 * Maps an Android key code at its QWERTY position to the Colemak code point at that spot, cased
 * for the current shift and caps lock state, or null when Colemak keeps that key.
 */
package helium314.keyboard.event

import android.view.KeyEvent

object PhysicalKeyboardLayouts {

    /** Positional remap for the Colemak layout (keycode → output code point). Keys that
     *  Colemak leaves in place return null. */
    fun mapColemak(keyCode: Int, shifted: Boolean, capsLock: Boolean): Int? {
        // Caps lock inverts shift, so caps lock alone or shift alone gives uppercase, and both
        // together give lowercase.
        val effShift = capsLock != shifted
        return when (keyCode) {
            KeyEvent.KEYCODE_E -> 'f'.code
            KeyEvent.KEYCODE_R -> 'p'.code
            KeyEvent.KEYCODE_T -> 'g'.code
            KeyEvent.KEYCODE_Y -> 'j'.code
            KeyEvent.KEYCODE_U -> 'l'.code
            KeyEvent.KEYCODE_I -> 'u'.code
            KeyEvent.KEYCODE_O -> 'y'.code
            // This key's glyph depends on shift alone, and the uppercase step below leaves ':' and
            // ';' unchanged.
            KeyEvent.KEYCODE_P -> if (shifted) ':'.code else ';'.code
            KeyEvent.KEYCODE_S -> 'r'.code
            KeyEvent.KEYCODE_D -> 's'.code
            KeyEvent.KEYCODE_F -> 't'.code
            KeyEvent.KEYCODE_G -> 'd'.code
            KeyEvent.KEYCODE_J -> 'n'.code
            KeyEvent.KEYCODE_K -> 'e'.code
            KeyEvent.KEYCODE_L -> 'i'.code
            KeyEvent.KEYCODE_SEMICOLON -> 'o'.code
            KeyEvent.KEYCODE_N -> 'k'.code
            else -> null
        }?.let { if (effShift) Character.toUpperCase(it) else it }
    }
}
