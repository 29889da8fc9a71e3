package helium314.keyboard.event

import android.view.KeyEvent

/** A key event as the keyboard handles it: the key, the character it types (or [NOT_A_CODE_POINT]) and the meta state. */
class Event(val keyCode: Int, val codePoint: Int, val metaState: Int) {
    companion object {
        const val NOT_A_CODE_POINT = -1

        /** The event of a hardware key press. */
        @JvmStatic
        fun fromKeyEvent(keyEvent: KeyEvent): Event {
            val unicodeChar = keyEvent.unicodeChar
            return Event(keyEvent.keyCode, if (unicodeChar > 0) unicodeChar else NOT_A_CODE_POINT, keyEvent.metaState)
        }
    }
}
