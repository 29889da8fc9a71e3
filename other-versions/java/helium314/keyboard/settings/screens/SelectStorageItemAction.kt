/*
 * Stores whichever storage item it receives into the wrapped state, replacing any earlier
 * selection.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

import helium314.keyboard.latin.utils.StorageItem

internal class SelectStorageItemAction(
    private val state: MutableState<StorageItem?>,
) : (StorageItem) -> Unit {
    override fun invoke(item: StorageItem) {
        state.value = item
    }
}
