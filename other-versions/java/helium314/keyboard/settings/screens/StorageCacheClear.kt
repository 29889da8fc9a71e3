/*
 * Clears the app's cache files off the main thread, shows the user how much space was freed, and
 * then passes the shared loading and overview states to refresh.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.text.format.Formatter

import androidx.compose.runtime.MutableState

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.utils.StorageManagerHelper
import helium314.keyboard.latin.utils.StorageOverview
import helium314.keyboard.settings.FeedbackManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clears the cache on the IO dispatcher, reports the freed amount via
 * `R.string.storage_cache_cleared_freed` and reloads the overview.
 */
suspend fun storageCacheClear(
    context: Context,
    isLoading: MutableState<Boolean>,
    overview: MutableState<StorageOverview?>,
    scope: CoroutineScope,
) {
    // withContext suspends until the IO work ends, so freed is known before the message is built.
    val freed = withContext(Dispatchers.IO) {
        // Any failure while clearing counts as 0 bytes freed, so the message and refresh still
        // run.
        runCatching { StorageManagerHelper.clearCacheFiles(context) }.getOrElse { 0L }
    }
    FeedbackManager.message(
        context,
        context.getString(R.string.storage_cache_cleared_freed, Formatter.formatFileSize(context, freed)),
    )
    // Called last, so the overview reloads only after clearing has finished.
    refresh(scope, isLoading, context, overview)
}
