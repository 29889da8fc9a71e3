/*
 * Writes one progress value into the shared progress map.
 */
package helium314.keyboard.settings.dialogs

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ProgressUpdate(
    private val downloadProgressMap: SnapshotStateMap<String, Float>,
    private val originalTag: String,
    private val canonical: String,
    private val progress: Float
) {
    suspend fun run() {
        // Both keys get the same value, so the entries under either key stay in step.
        downloadProgressMap[originalTag] = progress
        downloadProgressMap[canonical] = progress
    }
}
