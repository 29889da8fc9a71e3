/*
 * Wraps one captured value as a no-argument function chosen by classId: 0 calls voiceLambda9, 1
 * and 2 set a Boolean state to true, and any other id invokes a captured function.
 */
package helium314.keyboard.latin.voice

import androidx.compose.runtime.MutableState

internal class VoiceSettingsLambda9(
    private val classId: Int,
    private val captured: Any?
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> voiceLambda9(captured as MutableState<Boolean>)
            1 -> {
                (captured as MutableState<Boolean>).value = true
            }
            2 -> {
                (captured as MutableState<Boolean>).value = true
            }
            else -> (captured as () -> Unit)()
        }
    }
}
