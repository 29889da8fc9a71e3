/*
 * Reports the result of a model import. A non-null result marks the language's code as downloaded
 * in the shared snapshot map, which recomposes readers such as the dialog's sorted list, and shows
 * a toast naming the language. A null result shows a failure toast.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.leanbitlab.leantype.R

fun importTranslationModel(
    importedModel: String?,
    downloadedMap: SnapshotStateMap<String, Boolean>,
    lang: TranslationLanguageItem,
    context: Context,
) {
    if (importedModel != null) {
        downloadedMap[lang.code] = true
        Toast.makeText(context, context.getString(R.string.translation_imported_model, lang.displayName), Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, context.getString(R.string.translation_import_failed), Toast.LENGTH_SHORT).show()
    }
}
