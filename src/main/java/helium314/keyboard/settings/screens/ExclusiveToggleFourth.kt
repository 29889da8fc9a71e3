/*
 * Toggle callback that sets one boolean state and clears another when the first turns on.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

/** Exclusive-toggle: turning on one boolean clears another. */
private class ExclusiveToggleFourth(
    private val first: MutableState<Boolean>,
    private val second: MutableState<Boolean>,
) : (Boolean) -> Unit {
    /**
     * Turning off leaves second untouched, so afterwards both are never true.
     */
    override fun invoke(value: Boolean) { first.value = value; if (value) second.value = false }
}
