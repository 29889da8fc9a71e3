/*
 * Runs one language download off the main thread. It downloads the packs while progress is
 * reported through ProgressCallback, then reads the resulting component status. It then switches
 * to the main dispatcher so that DownloadResultUpdate writes the Compose state maps there.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context

import androidx.compose.runtime.snapshots.SnapshotStateMap

import helium314.keyboard.latin.handwriting.HandwritingModelImporter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DownloadCoroutine(
    private val context: Context,
    private val tag: String,
    private val scope: CoroutineScope,
    private val downloadProgressMap: SnapshotStateMap<String, Float>,
    private val canonical: String,
    private val downloadingMap: SnapshotStateMap<String, Boolean>,
    private val statusMap: SnapshotStateMap<String, HandwritingModelImporter.ModelComponentsStatus>,
    private val downloadedMap: SnapshotStateMap<String, Boolean>,
    private val item: HandwritingLanguageItem,
    private val onModelChanged: (() -> Unit)?
) {
    suspend fun run() {
        // The download reports progress through ProgressCallback, which posts each update back to
        // the main thread.
        val ok = HandwritingModelImporter.downloadPacksForLanguage(
            context, tag,
            ProgressCallback(scope, downloadProgressMap, tag, canonical)
        )

        // Status is read again after the download, not taken from ok alone, because the result
        // dialog also needs isReady.
        val newStatus = HandwritingModelImporter.getComponentsStatus(context, tag)

        withContext(Dispatchers.Main) {
            DownloadResultUpdate(
                downloadingMap, tag, canonical, downloadProgressMap,
                statusMap, newStatus, downloadedMap, ok, context, item, onModelChanged
            ).run()
        }
    }
}
