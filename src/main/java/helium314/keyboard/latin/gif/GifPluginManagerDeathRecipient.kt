package helium314.keyboard.latin.gif

import android.os.IBinder

/** On binder death, reports the connection of the current generation as lost. */
internal class GifPluginManagerDeathRecipient(
    private val manager: GifPluginManager,
) : IBinder.DeathRecipient {
    override fun binderDied() {
        // Reports whatever generation is current when the death arrives.
        manager.onConnectionLost(synchronized(manager.lock) { manager.generation })
    }
}
