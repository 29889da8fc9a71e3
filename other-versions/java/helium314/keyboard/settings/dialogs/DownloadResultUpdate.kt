/*
 * Applies a finished download's outcome to the shared Compose maps and tells the user the result.
 * It clears the in-progress state, stores the fresh status, and shows a success or failure toast.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.handwriting.HandwritingModelImporter

internal class DownloadResultUpdate(
    private val downloadingMap: SnapshotStateMap<String, Boolean>,
    private val tag: String,
    private val canonical: String,
    private val downloadProgressMap: SnapshotStateMap<String, Float>,
    private val statusMap: SnapshotStateMap<String, HandwritingModelImporter.ModelComponentsStatus>,
    private val newStatus: HandwritingModelImporter.ModelComponentsStatus,
    private val downloadedMap: SnapshotStateMap<String, Boolean>,
    private val ok: Boolean,
    private val context: Context,
    private val item: HandwritingLanguageItem,
    private val onModelChanged: (() -> Unit)?
) {
    suspend fun run() {
        // Clearing the flag and removing progress ends the in-progress display for both keys.
        downloadingMap[tag] = false
        downloadingMap[canonical] = false
        downloadProgressMap.remove(tag)
        downloadProgressMap.remove(canonical)
        statusMap[tag] = newStatus
        statusMap[canonical] = newStatus
        // Downloaded reflects isReady from the new status, even when ok is false.
        downloadedMap[tag] = newStatus.isReady
        downloadedMap[canonical] = newStatus.isReady
        // Success needs both a true download result and ready components; either one failing shows
        // the failure toast, and the model-changed callback is skipped.
        if (ok && newStatus.isReady) {
            Toast.makeText(context, context.getString(R.string.handwriting_downloaded_model, item.displayName), Toast.LENGTH_SHORT).show()
            onModelChanged?.invoke()
        } else {
            Toast.makeText(context, context.getString(R.string.handwriting_download_failed), Toast.LENGTH_SHORT).show()
        }
    }
}
