package helium314.keyboard.latin.gif

import java.util.concurrent.ThreadFactory

/** Creates the daemon worker threads used by the plugin manager. */
internal class GifPluginManagerThreadFactory : ThreadFactory {
    /**
     * Daemon threads do not keep the process alive on exit.
     */
    override fun newThread(r: Runnable): Thread = Thread(r, "gif-plugin-worker").apply { isDaemon = true }
}
