/*
 * Immutable value grouping an editor field's attributes; data-class equality compares all six
 * fields.
 */
package helium314.keyboard.latin

data class EditorKey(
    val packageName: String?,
    val inputType: Int,
    val imeOptions: Int,
    val actionId: Int,
    val fieldId: Int,
    val privateImeOptions: String?
)
