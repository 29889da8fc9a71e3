/*
 * Removes unused main dictionaries, migrates legacy translation and handwriting models, and
 * deletes import staging files from the cache. It measures total app storage before and after
 * these steps to report how many bytes were freed. All disk work runs on the IO dispatcher, and
 * then a message is shown and the storage overview is refreshed.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.text.format.Formatter

import androidx.compose.runtime.MutableState

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.handwriting.HandwritingModelImporter
import helium314.keyboard.latin.translation.TranslationModelImporter
import helium314.keyboard.latin.utils.StorageOverview
import helium314.keyboard.latin.utils.cleanUnusedMainDicts
import helium314.keyboard.latin.utils.getDirSize
import helium314.keyboard.settings.FeedbackManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pruneAndRefresh(
    context: Context,
    isLoading: MutableState<Boolean>,
    overview: MutableState<StorageOverview?>,
    scope: CoroutineScope,
) {
    val freed = withContext(Dispatchers.IO) {
        // The sum covers the files, no-backup and cache directories, so a change made by any step
        // is counted.
        val before = getDirSize(context.filesDir) + getDirSize(context.noBackupFilesDir) + getDirSize(context.cacheDir)
        // If one step throws, the later steps are skipped, but the after size is still measured
        // and reported.
        try {
            cleanUnusedMainDicts(context)
            TranslationModelImporter.migrateLegacyModels(context)
            HandwritingModelImporter.migrateLegacyModels(context)
            // Only delete our own import staging files, never the whole cache dir
            context.cacheDir.listFiles()?.forEach { file ->
                if (file.name.startsWith("import_translation_") || file.name.startsWith("hw_") || file.name.startsWith("temp_")) file.deleteRecursively()
            }
        } catch (e: Throwable) {
        }
        // If after exceeds before, for example 1,000 then 1,200 bytes, freed becomes 0 instead of
        // -200.
        val after = getDirSize(context.filesDir) + getDirSize(context.noBackupFilesDir) + getDirSize(context.cacheDir)
        (before - after).coerceAtLeast(0L)
    }
    val msg = context.getString(R.string.storage_prune_complete_freed, Formatter.formatFileSize(context, freed))
    FeedbackManager.message(context, msg)
    refreshStorage(context, isLoading, overview, scope)
}
