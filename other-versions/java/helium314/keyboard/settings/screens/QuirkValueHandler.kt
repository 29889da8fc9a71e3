package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

/** Sets a boolean state (classId 0) or replaces the first field of a [Word] state with the given string. */
private class QuirkValueHandler(private val classId: Int, private val state: MutableState<Any?>) : (Any?) -> Unit {
    override fun invoke(v: Any?) {
        // Other classIds need a String argument and a Word state, or the casts throw.
        when (classId) {
            0 -> { val b = v as Boolean; state.value = b }
            else -> { val s = v as String; state.value = (state.value as Word).copy(s) }
        }
    }
}
