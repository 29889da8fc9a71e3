/*
 * Pairs a badge's text with its container and content colors.
 */
package helium314.keyboard.settings.screens

import androidx.compose.ui.graphics.Color

data class BadgeInfo(
    val text: String,
    val containerColor: Color,
    val contentColor: Color,
)
