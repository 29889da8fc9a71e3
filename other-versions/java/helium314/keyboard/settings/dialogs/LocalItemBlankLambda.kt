/*
 * Returns null for any index of the local sound pack list, after reading that item; an
 * out-of-range index throws.
 */
package helium314.keyboard.settings.dialogs

import helium314.keyboard.latin.sound.SoundPackInfo

internal class LocalItemBlankLambda(
    private val items: List<SoundPackInfo>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
