/*
 * Wraps a captured value and a text field state as a no-argument function: classId 0 calls
 * voiceLambda4 with a launcher, and any other id passes the field's current plain text to a
 * captured String predicate.
 */
package helium314.keyboard.latin.voice

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class VoiceSettingsLambda4(
    private val captured: Any?,
    private val state: MutableState<TextFieldValue?>,
    private val classId: Int
) : () -> Any? {
    override fun invoke(): Any? =
        when (classId) {
            0 -> voiceLambda4(
                captured as ManagedActivityResultLauncher<String, Boolean?>?,
                state
            )
            else -> (captured as (String) -> Boolean)((state.value as TextFieldValue).annotatedString.text)
        }
}
