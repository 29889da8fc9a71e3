/*
 * Draws a badge's text as one unwrapped line in small label type, padded 6dp sideways and 2dp
 * vertically, with no background of its own.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Single-line badge text with small padding.
class QuirkBadgeText(
    private val info: BadgeInfo,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // With softWrap off and maxLines 1, long text is cut off at the edge instead of wrapping.
        Text(
            text = info.text,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
