/*
 * Adapts voiceLambda44 to a no-argument function object returning Unit.
 */
package helium314.keyboard.latin.voice

internal class VoiceSettingsLambda44 : () -> Unit {
    override fun invoke() = voiceLambda44()
}
