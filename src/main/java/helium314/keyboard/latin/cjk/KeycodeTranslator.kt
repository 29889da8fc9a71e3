package helium314.keyboard.latin.cjk

import android.view.KeyEvent
import helium314.keyboard.event.Event

/**
 * Translates keyboard events into X11 keysyms and modifier masks for the CJK engine.
 */
object KeycodeTranslator {
    const val XK_BACKSPACE = 0xFF08
    const val XK_TAB = 0xFF09
    const val XK_RETURN = 0xFF0D
    const val XK_LINEFEED = 0xFF0A
    const val XK_CLEAR = 0xFF0B
    const val XK_PAUSE = 0xFF13
    const val XK_ESCAPE = 0xFF1B
    const val XK_SPACE = 0x0020
    const val XK_DELETE = 0xFFFF

    // Cursor control
    const val XK_LEFT = 0xFF51
    const val XK_UP = 0xFF52
    const val XK_RIGHT = 0xFF53
    const val XK_DOWN = 0xFF54
    const val XK_PAGE_UP = 0xFF55
    const val XK_PAGE_DOWN = 0xFF56

    // Modifier masks
    const val MASK_SHIFT = 1 shl 0
    const val MASK_LOCK = 1 shl 1
    const val MASK_CONTROL = 1 shl 2
    const val MASK_ALT = 1 shl 3

    /**
     * Converts an Android Key Event to an X11 keysym.
     */
    fun toKeysym(event: Event): Int {
        // Function keys and special keys mapping based on keyCode or codePoint
        when (event.keyCode) {
            -7 -> return XK_BACKSPACE // keyboard's own delete key
            // keyCode is checked before codePoint, so the keyboard's own negative key codes are
            // mapped first.
            KeyEvent.KEYCODE_DEL -> return XK_BACKSPACE
            KeyEvent.KEYCODE_TAB -> return XK_TAB
            KeyEvent.KEYCODE_ENTER -> return XK_RETURN
            KeyEvent.KEYCODE_ESCAPE -> return XK_ESCAPE
            KeyEvent.KEYCODE_FORWARD_DEL -> return XK_DELETE
            KeyEvent.KEYCODE_DPAD_UP -> return XK_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> return XK_DOWN
            KeyEvent.KEYCODE_DPAD_LEFT -> return XK_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> return XK_RIGHT
            // keyboard's own arrow keys
            -23 -> return XK_UP
            -24 -> return XK_DOWN
            -21 -> return XK_LEFT
            -22 -> return XK_RIGHT
            KeyEvent.KEYCODE_SPACE -> return XK_SPACE
        }
        
        val cp = event.codePoint
        if (cp == '\t'.code) return XK_TAB
        if (cp == '\n'.code) return XK_RETURN
        if (cp == ' '.code) return XK_SPACE

        // Standard ASCII / Unicode range
        if (cp in 0x20 until 0x7F) {
            // In X11, printable ASCII keysyms equal their code points.
            return cp
        }
        
        // Other characters are passed as their code point
        if (cp > 0) {
            // Other positive code points are passed through unchanged.
            return cp
        }

        // Zero means no mapping; onEvent then lets the event through.
        return 0
    }

    /**
     * Converts Android modifiers to X11 modifier masks.
     */
    fun getModifierMask(metaState: Int): Int {
        // Only shift, ctrl and alt are translated; for example, shift plus ctrl gives 0b0101 = 5.
        var mask = 0
        if ((metaState and KeyEvent.META_SHIFT_ON) != 0) mask = mask or MASK_SHIFT
        if ((metaState and KeyEvent.META_CTRL_ON) != 0) mask = mask or MASK_CONTROL
        if ((metaState and KeyEvent.META_ALT_ON) != 0) mask = mask or MASK_ALT
        return mask
    }
}
