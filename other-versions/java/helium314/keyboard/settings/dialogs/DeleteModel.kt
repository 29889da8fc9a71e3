/*
 * Removes a language's handwriting model from storage and from the recognizer, then re-reads its
 * status and publishes it into the shared Compose state maps. Map writes, the toast and the
 * callback are switched to the main thread.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.handwriting.HandwritingModelImporter
import helium314.keyboard.latin.handwriting.HandwritingRecognizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun deleteModel(
    context: Context,
    code: String,
    recognizer: HandwritingRecognizer?,
    modelComponentStatus: SnapshotStateMap<String, HandwritingModelImporter.ModelComponentsStatus>,
    canonical: String,
    downloadedLanguages: SnapshotStateMap<String, Boolean>,
    onModelChanged: (() -> Unit)?,
) {
    HandwritingModelImporter.deleteModelForLanguage(context, code)
    recognizer?.removeModel(code)
    val status = HandwritingModelImporter.getComponentsStatus(context, code)
    // Readiness is re-checked after deletion rather than set to false, and an exception from the
    // recognizer counts as not ready.
    val nativeReady = status.isReady || runCatching { recognizer?.isLanguageReady(code) == true }.getOrDefault(false)
    withContext(Dispatchers.Main) {
        modelComponentStatus[code] = status
        // Both the requested code and its canonical form are written, so lookups by either key
        // agree.
        modelComponentStatus[canonical] = status
        downloadedLanguages[code] = nativeReady
        downloadedLanguages[canonical] = nativeReady
        Toast.makeText(context, context.getString(R.string.handwriting_model_deleted), Toast.LENGTH_SHORT).show()
        onModelChanged?.invoke()
    }
}
