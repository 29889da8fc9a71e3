/*
 * Adapts a selection callback so picking an ActionOption stores its action in shared nullable
 * state.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

/** ActionOption onSelect: state.value = option.action. */
private class ActionOptionHandler(private val state: MutableState<Int?>) : (ActionOption) -> Unit {
    override fun invoke(option: ActionOption) { state.value = option.action }
}
