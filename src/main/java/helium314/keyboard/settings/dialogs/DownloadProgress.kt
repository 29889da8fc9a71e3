/*
 * Wraps a fixed progress value as a function that returns it unchanged.
 */
package helium314.keyboard.settings.dialogs

class DownloadProgress(private val downloadProgress: Float) : () -> Float {
    override fun invoke(): Float {
        return downloadProgress
    }
}
