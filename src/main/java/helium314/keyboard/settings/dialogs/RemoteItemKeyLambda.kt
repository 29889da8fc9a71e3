/*
 * Maps a list index to the id of the remote sound pack there; an out-of-range index throws.
 */
package helium314.keyboard.settings.dialogs

import helium314.keyboard.latin.sound.RemoteSoundPack

internal class RemoteItemKeyLambda(
    private val items: List<RemoteSoundPack>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = items[index].id
}
