package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

/**
 * The casts are unchecked, so callers must pass a state that accepts null or false.
 */
class GifSettingsResetAction(
    private val kind: Int,
    private val state: MutableState<*>
) : () -> Unit {
    // Kind 0 clears the state, any other kind sets it to false
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> (state as MutableState<Any?>).value = null
            else -> (state as MutableState<Any?>).value = false
        }
    }
}
