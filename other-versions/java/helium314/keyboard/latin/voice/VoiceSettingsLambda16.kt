/*
 * Adapts voiceLambda16 to a no-argument function object returning Unit.
 */
package helium314.keyboard.latin.voice

internal class VoiceSettingsLambda16 : () -> Unit {
    override fun invoke() = voiceLambda16()
}
