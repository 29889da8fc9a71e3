/*
 * Deletes one storage item when invoked as a confirmation callback. It clears the shared selection
 * state, then launches deleteStorageItem in the given coroutine scope, passing the context, the
 * item, the overview and progress states, and the scope itself.
 */
package helium314.keyboard.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import helium314.keyboard.latin.utils.StorageItem
import helium314.keyboard.latin.utils.StorageOverview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ConfirmDeleteAction(
    private val item: StorageItem,
    private val scope: CoroutineScope,
    private val selectedItem: MutableState<StorageItem?>,
    private val context: Context,
    private val overview: MutableState<StorageOverview?>,
    private val inProgress: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val deleted = item
        // The selection is cleared before launch is called, so it is already null when the
        // deletion coroutine starts.
        selectedItem.value = null
        val ctx = context
        val refreshedOverview = overview
        val activeTasks = inProgress
        scope.launch {
            deleteStorageItem(ctx, deleted, refreshedOverview, activeTasks, scope)
        }
    }
}
