package helium314.keyboard.latin.gif

import coil.RealImageLoader

/** Holds the shared image loader used for GIFs. */
object GifImageLoader {
    /**
     * Volatile so a loader set on one thread is seen by readers on others.
     */
    @Volatile
    var loader: RealImageLoader? = null
}
