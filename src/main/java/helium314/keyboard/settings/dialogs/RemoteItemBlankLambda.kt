/*
 * Returns null for any index of the remote sound pack list, after reading that item; an
 * out-of-range index throws.
 */
package helium314.keyboard.settings.dialogs

import helium314.keyboard.latin.sound.RemoteSoundPack

internal class RemoteItemBlankLambda(
    private val items: List<RemoteSoundPack>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
