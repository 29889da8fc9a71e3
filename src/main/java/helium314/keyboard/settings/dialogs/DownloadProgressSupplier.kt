/*
 * Returns a progress value captured at construction as a no-argument function.
 */
package helium314.keyboard.settings.dialogs

internal class DownloadProgressSupplier(private val downloadProgress: Float) : () -> Float {
    override fun invoke(): Float = downloadProgress
}
