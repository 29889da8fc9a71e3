/*
 * Adapts download progress reports into main-thread state updates. Each report launches a short
 * coroutine that runs ProgressUpdate.
 */
package helium314.keyboard.settings.dialogs

import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ProgressCallback(
    private val scope: CoroutineScope,
    private val downloadProgressMap: SnapshotStateMap<String, Float>,
    private val originalTag: String,
    private val canonical: String
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        // The coroutine moves the map write to the main dispatcher, because the download reports
        // from the IO dispatcher.
        scope.launch(Dispatchers.Main) {
            ProgressUpdate(downloadProgressMap, originalTag, canonical, progress).run()
        }
    }
}
