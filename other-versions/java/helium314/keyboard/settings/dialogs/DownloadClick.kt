/*
 * Handles a tap on a handwriting language's download action. When offline it only stores the item
 * in offlineDownloadItem and does nothing more. Otherwise it marks the language as downloading at
 * zero progress and hands the work to DownloadCoroutine on the IO dispatcher.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import helium314.keyboard.latin.handwriting.HandwritingModelImporter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DownloadClick(
    private val isOffline: Boolean,
    private val item: HandwritingLanguageItem,
    private val downloadingMap: SnapshotStateMap<String, Boolean>,
    private val downloadProgressMap: SnapshotStateMap<String, Float>,
    private val scope: CoroutineScope,
    private val offlineDownloadItem: MutableState<HandwritingLanguageItem?>,
    private val context: Context,
    private val statusMap: SnapshotStateMap<String, HandwritingModelImporter.ModelComponentsStatus>,
    private val downloadedMap: SnapshotStateMap<String, Boolean>,
    private val onModelChanged: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // Offline taps start no coroutine and touch none of the maps.
        if (isOffline) {
            offlineDownloadItem.value = item
            return
        }

        val tag = item.code
        val canonical = HandwritingModelImporter.canonicalTagKey(tag)

        // Each entry is written under both the raw code and its canonical key, so a lookup by
        // either form sees the same state.
        downloadingMap[tag] = true
        downloadingMap[canonical] = true
        downloadProgressMap[tag] = 0f
        downloadProgressMap[canonical] = 0f

        scope.launch(Dispatchers.IO) {
            DownloadCoroutine(
                context, tag, scope, downloadProgressMap, canonical,
                downloadingMap, statusMap, downloadedMap, item, onModelChanged
            ).run()
        }
    }
}
