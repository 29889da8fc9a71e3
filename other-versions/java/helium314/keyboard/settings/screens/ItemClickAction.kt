/*
 * Binds one StorageItem to a selection callback, so calling it with no arguments reports that
 * item.
 */
package helium314.keyboard.settings.screens

import helium314.keyboard.latin.utils.StorageItem

private class ItemClickAction(
    private val onSelect: (StorageItem) -> Unit,
    private val item: StorageItem,
) : () -> Unit {
    override fun invoke() {
        onSelect(item)
    }
}
