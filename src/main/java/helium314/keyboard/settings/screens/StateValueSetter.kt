package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

/** Sets a MutableState from a callback: a boolean for kind 0, a string otherwise. */
private class StateValueSetter<T>(private val kind: Int, private val state: MutableState<T>) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            // The cast to T is unchecked, so only the Boolean or String cast can fail here.
            0 -> state.value = (value as Boolean) as T
            else -> state.value = (value as String) as T
        }
    }
}
