package helium314.keyboard.settings.screens

import android.content.Context
import android.text.format.Formatter

import androidx.compose.runtime.MutableState

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.handwriting.HandwritingModelImporter
import helium314.keyboard.latin.translation.TranslationModelImporter
import helium314.keyboard.latin.utils.StorageManagerHelper
import helium314.keyboard.latin.utils.StorageOverview
import helium314.keyboard.latin.utils.cleanUnusedMainDicts
import helium314.keyboard.settings.FeedbackManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Removes unused main dictionaries, migrates legacy translation and handwriting models and deletes
 * transient work files from the cache dir, then reports the freed amount (the size difference of the
 * files, no-backup and cache dirs) via `R.string.storage_prune_complete_freed` and reloads the overview.
 */
suspend fun storagePrune(
    context: Context,
    isLoading: MutableState<Boolean>,
    overview: MutableState<StorageOverview?>,
    scope: CoroutineScope,
) {
    val freed = withContext(Dispatchers.IO) {
        // Before and after must sum the same three dirs, since the steps below can delete or write
        // in any of them.
        val before = StorageManagerHelper.getDirSize(context.filesDir) +
            StorageManagerHelper.getDirSize(context.noBackupFilesDir) +
            StorageManagerHelper.getDirSize(context.cacheDir)
        // Failures are ignored; whatever was freed up to that point is still reported.
        runCatching {
            // All steps share one runCatching, so an exception here skips the later migrations and
            // the cache file cleanup.
            cleanUnusedMainDicts(context)
            TranslationModelImporter.migrateLegacyModels(context)
            HandwritingModelImporter.migrateLegacyModels(context)
            // Stale transient work files.
            context.cacheDir.listFiles()?.forEach { f ->
                if (f.name.startsWith("import_translation_") || f.name.startsWith("hw_") ||
                    f.name.startsWith("temp_")) f.deleteRecursively()
            }
        }
        // Migration may write more than it deletes; the result is then clamped to zero, e.g. 50 MB
        // before and 52 MB after reports 0 rather than a negative size.
        val after = StorageManagerHelper.getDirSize(context.filesDir) +
            StorageManagerHelper.getDirSize(context.noBackupFilesDir) +
            StorageManagerHelper.getDirSize(context.cacheDir)
        (before - after).coerceAtLeast(0L)
    }
    FeedbackManager.message(
        context,
        context.getString(R.string.storage_prune_complete_freed, Formatter.formatFileSize(context, freed)),
    )
    refresh(scope, isLoading, context, overview)
}
