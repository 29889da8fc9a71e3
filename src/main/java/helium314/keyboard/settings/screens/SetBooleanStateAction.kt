package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

private class SetBooleanStateAction(
    private val classId: Int,
    private val state: MutableState<Boolean>,
)
 : () -> Unit {
    /**
     * Class id 0 sets the state to false. Every other id sets it to true.
     */
    override fun invoke(): Unit = when (classId) {
        0 -> {
            state.value = false
        }
        else -> {
            state.value = true
        }
    }
}
