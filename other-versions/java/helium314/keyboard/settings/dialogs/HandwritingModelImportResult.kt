/*
 * Records one language's import result in both shared state maps, then tells the user with a short
 * toast whether it worked.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.snapshots.SnapshotStateMap

import helium314.keyboard.latin.handwriting.HandwritingModelImporter

import com.leanbitlab.leantype.R

private fun handwritingModelImportResult(
    item: HandwritingLanguageItem,
    statusByModel: SnapshotStateMap<String, HandwritingModelImporter.ModelComponentsStatus>,
    importedStatus: HandwritingModelImporter.ModelComponentsStatus,
    downloaded: SnapshotStateMap<String, Boolean>,
    anySuccess: Boolean,
    context: Context,
    onModelChanged: (() -> Unit)?,
) {
    // Each result is stored under both the raw item.code and its canonical tag key, so lookups by
    // either form see the same status. When the two keys are equal, the second write simply
    // overwrites the first.
    val tag = HandwritingModelImporter.canonicalTagKey(item.code)
    statusByModel[item.code] = importedStatus
    statusByModel[tag] = importedStatus
    downloaded[item.code] = importedStatus.isReady
    downloaded[tag] = importedStatus.isReady
    // Success needs at least one file imported plus some component present. A partial import with
    // only the model or only the FST still counts and calls onModelChanged, which is skipped on
    // failure.
    if (anySuccess && (importedStatus.isReady || importedStatus.hasModel || importedStatus.hasFst)) {
        Toast.makeText(
            context,
            context.getString(R.string.handwriting_imported_model, item.displayName),
            Toast.LENGTH_SHORT,
        ).show()
        onModelChanged?.invoke()
    } else {
        Toast.makeText(
            context,
            context.getString(R.string.handwriting_import_failed),
            Toast.LENGTH_SHORT,
        ).show()
    }
}
