package helium314.keyboard.latin.utils

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Hands a result from another thread; [get] waits for it at most a given time. */
class AsyncResultHolder<T>(private val name: String) {
    private val latch = CountDownLatch(1)
    @Volatile
    private var result: T? = null

    fun set(value: T) {
        result = value
        latch.countDown()
    }

    fun get(timeoutMs: Long, defaultValue: T): T =
        if (latch.await(timeoutMs, TimeUnit.MILLISECONDS)) result ?: defaultValue else defaultValue
}
