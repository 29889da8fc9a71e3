/*
 * Holds one text style's identity, preview and rendering options; mapCodePoint defaults to leaving
 * each code point unchanged.
 */
package helium314.keyboard.latin.style

data class StyleDefinition(
    val id: String,
    val displayName: String,
    val category: StyleCategory,
    val previewText: String,
    val supportsLiveTyping: Boolean = true,
    val isReversed: Boolean = false,
    val combiningMark: Int = 0,
    val mapCodePoint: (Int) -> Int = { it }
)
