/*
 * Download callbacks where the error-message completion defaults to onComplete(success) and
 * progress defaults to doing nothing.
 */
package helium314.keyboard.latin.translation

interface TranslationModelDownloadListener {
    fun onComplete(success: Boolean)
    fun onComplete(success: Boolean, errorMessage: String) = onComplete(success)
    fun onProgress(progress: Float) {}
}
