/*
 * Starts a download for one language on the IO dispatcher by running DownloadItemCoroutine. Unlike
 * DownloadClick, it makes no offline check and sets no downloading or progress flags before
 * launching. The recognizer and the state maps are passed through unchanged.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context

import androidx.compose.runtime.snapshots.SnapshotStateMap

import helium314.keyboard.latin.handwriting.HandwritingModelImporter
import helium314.keyboard.latin.handwriting.HandwritingRecognizer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DownloadItemClick(
    private val item: HandwritingLanguageItem,
    private val scope: CoroutineScope,
    private val context: Context,
    private val recognizer: HandwritingRecognizer,
    private val statusMap: SnapshotStateMap<String, HandwritingModelImporter.ModelComponentsStatus>,
    private val downloadedMap: SnapshotStateMap<String, Boolean>,
    private val onModelChanged: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        val tag = item.code
        // The canonical key is computed once here and passed along.
        val canonical = HandwritingModelImporter.canonicalTagKey(tag)
        scope.launch(Dispatchers.IO) {
            DownloadItemCoroutine(context, tag, recognizer, statusMap, canonical, downloadedMap, onModelChanged).run()
        }
    }
}
