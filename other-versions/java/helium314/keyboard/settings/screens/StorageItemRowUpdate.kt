/*
 * Composable function object that draws one row by passing the stored item, label and click
 * handler to StorageItemRow.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.Composable

import helium314.keyboard.latin.utils.StorageItem

private class StorageItemRowUpdate(
    private val item: StorageItem,
    private val label: String,
    private val onClick: () -> Unit,
    private val i: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        StorageItemRow(item, label, onClick)
    }
}
