/*
 * Immutable record of one settings row; equality compares all seven fields.
 */
package helium314.keyboard.settings

data class SettingRow(
    val id: String,
    val titleRes: Int?,
    val key: String?,
    val first: Boolean,
    val last: Boolean,
    val nested: Boolean = false,
    val inOpenSection: Boolean
)
