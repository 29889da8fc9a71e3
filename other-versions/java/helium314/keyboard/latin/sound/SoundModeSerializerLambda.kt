/*
 * Supplies a serializer for SoundMode, pairing SoundMode.values() by position with the names
 * "single", "random" and "cycle".
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package helium314.keyboard.latin.sound

import kotlinx.serialization.internal.createAnnotatedEnumSerializer

class SoundModeSerializerLambda : () -> Any? {
  public override fun invoke(): Any? =createAnnotatedEnumSerializer("helium314.keyboard.latin.sound.SoundMode", SoundMode.values(), arrayOf("single", "random", "cycle"), arrayOf(null, null, null))
}
