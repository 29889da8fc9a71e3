/*
 * Maps a list index to the id of the sound pack at that position; an out-of-range index throws.
 */
package helium314.keyboard.settings.dialogs

import helium314.keyboard.latin.sound.SoundPackInfo

internal class LocalItemKeyLambda(
    private val items: List<SoundPackInfo>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        val soundPack = items[index]
        return soundPack.id
    }
}
