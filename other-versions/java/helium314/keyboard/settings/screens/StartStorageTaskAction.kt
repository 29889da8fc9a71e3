/*
 * Starts a storage refresh from a UI callback. Invoking it first sets the progress flag to false.
 * It then launches refreshStorage in the given scope, passing the context, the overview state, the
 * selection state and the scope itself.
 */
package helium314.keyboard.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import helium314.keyboard.latin.utils.StorageItem
import helium314.keyboard.latin.utils.StorageOverview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class StartStorageTaskAction(
    private val scope: CoroutineScope,
    private val inProgress: MutableState<Boolean>,
    private val context: Context,
    private val overview: MutableState<StorageOverview?>,
    private val selectedItem: MutableState<StorageItem?>,
) : () -> Unit {
    override fun invoke() {
        inProgress.value = false
        val ctx = context
        val refreshedOverview = overview
        val clearedItem = selectedItem
        scope.launch {
            refreshStorage(ctx, refreshedOverview, clearedItem, scope)
        }
    }
}
