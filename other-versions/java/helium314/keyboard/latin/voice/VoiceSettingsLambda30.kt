/*
 * Adapts voiceLambda30 to a no-argument function object returning Unit.
 */
package helium314.keyboard.latin.voice

internal class VoiceSettingsLambda30 : () -> Unit {
    override fun invoke() = voiceLambda30()
}
