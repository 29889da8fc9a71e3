/*
 * Forwards debug, info, warning and error messages to android.util.Log at the matching level, so
 * callers may pass a null message and leave out the throwable.
 */
package helium314.keyboard.latin.utils

/** The app's log: Android's, under the caller's tag. */
object Log {
    @JvmStatic
    fun d(tag: String?, message: String?, throwable: Throwable? = null) {
        // A null message is logged as an empty string, and the throwable is passed on unchanged,
        // null included.
        android.util.Log.d(tag, message.orEmpty(), throwable)
    }

    @JvmStatic
    fun i(tag: String?, message: String?, throwable: Throwable? = null) {
        android.util.Log.i(tag, message.orEmpty(), throwable)
    }

    @JvmStatic
    fun w(tag: String?, message: String?, throwable: Throwable? = null) {
        android.util.Log.w(tag, message.orEmpty(), throwable)
    }

    @JvmStatic
    fun e(tag: String?, message: String?, throwable: Throwable? = null) {
        android.util.Log.e(tag, message.orEmpty(), throwable)
    }
}
