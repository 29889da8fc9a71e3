/*
 * Function object that writes each reported progress value into the given float state.
 */
package helium314.keyboard.settings.preferences

import androidx.compose.runtime.MutableFloatState

internal class CjkPluginProgressSetter(
    private val progress: MutableFloatState
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        progress.floatValue = value
    }
}
