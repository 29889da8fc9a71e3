/*
 * Adapts voiceLambda42 to a no-argument function object returning Unit.
 */
package helium314.keyboard.latin.voice

internal class VoiceSettingsLambda42 : () -> Unit {
    override fun invoke() = voiceLambda42()
}
