/*
 * Dispatches one callback by classId. With 0, value must be a non-null StorageItem and is stored
 * into target as selection state. Any other id treats value as a PlacementScope and places target,
 * a Placeable, at offset 0,0.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Placeable

import helium314.keyboard.latin.utils.StorageItem

internal class StorageItemCallback(
    private val classId: Int,
    private val target: Any,
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (classId) {
            0 -> (target as MutableState<StorageItem?>).value = value as StorageItem
            else -> with(value as Placeable.PlacementScope) {
                (target as Placeable).place(0, 0)
            }
        }
    }
}
