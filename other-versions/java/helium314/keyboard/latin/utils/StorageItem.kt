/*
 * Describes one stored item by size in bytes and type, with a delete callback; canDelete defaults
 * to true.
 */
package helium314.keyboard.latin.utils

data class StorageItem(
    val id: String,
    val name: String,
    val description: String,
    val sizeBytes: Long,
    val type: StorageItemType,
    val canDelete: Boolean = true,
    val onDelete: () -> Unit,
)
