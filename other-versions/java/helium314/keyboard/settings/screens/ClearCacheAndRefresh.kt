/*
 * Clears the app cache on the IO dispatcher and shows a message with the freed size. It then
 * refreshes the storage overview through the caller's loading-flag and overview state holders.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.text.format.Formatter

import androidx.compose.runtime.MutableState

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.utils.StorageOverview
import helium314.keyboard.settings.FeedbackManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clearCacheAndRefresh(
    context: Context,
    isLoading: MutableState<Boolean>,
    overview: MutableState<StorageOverview?>,
    scope: CoroutineScope,
) {
    // Disk work stays off the caller's thread, and the returned value is formatted as a byte
    // count.
    val freed = withContext(Dispatchers.IO) { clearCacheFreed(context) }
    val totalStr = Formatter.formatFileSize(context, freed)
    FeedbackManager.message(
        context,
        context.getString(R.string.storage_cache_cleared_freed, totalStr),
    )
    // Refreshing after the message means the overview is re-read once the cache is already
    // cleared.
    refreshStorage(context, isLoading, overview, scope)
}
