package helium314.keyboard.latin.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ExecutorUtils {
    private val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /** The executor for work that must not run on the UI thread. */
    @JvmStatic
    fun getBackgroundExecutor(): ExecutorService = backgroundExecutor
}
