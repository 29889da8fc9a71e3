package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

private class SetBooleanStateAction(
    private val kind: Int,
    private val state: MutableState<Boolean>,
)
 : () -> Unit {
    /**
     * Kind 0 sets the state to false. Every other kind sets it to true.
     */
    override fun invoke(): Unit = when (kind) {
        0 -> {
            state.value = false
        }
        else -> {
            state.value = true
        }
    }
}
