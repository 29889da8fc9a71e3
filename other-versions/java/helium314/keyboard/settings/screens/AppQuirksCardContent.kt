/*
 * Draws one tappable row of an app list: a 40dp circular icon, or a letter avatar when the entry
 * has no bitmap, then the label, the package name and an optional wrapping strip of colored badge
 * chips. Tapping anywhere on the row writes the entry into the shared selected state, and whoever
 * holds that state reads it to know which app was picked. Badges appear in the order given, each
 * chip colored from its BadgeInfo and filled by AppQuirksBadgeLambda.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

private class AppQuirksCardContent(
    private val entry: AppEntry,
    private val selected: MutableState<AppEntry?>,
    private val badges: List<BadgeInfo>
) {

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun invoke() {
        // clickable comes before padding in the modifier chain, so the touch target and ripple
        // cover the 16dp by 12dp inset as well as the content.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { selected.value = entry }.padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val icon = entry.icon
            if (icon != null) {
                Image(
                    bitmap = icon,
                    contentDescription = entry.label,
                    modifier = Modifier.size(40.dp).clip(CircleShape)
                )
            } else {
                // fallback avatar: first letter of the app label
                Box(
                    modifier = Modifier.size(40.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center
                ) {
                    // take(1) yields at most one character: a label of "notes" shows "N", while an
                    // empty label gives an empty string and the circle stays blank.
                    Text(text = entry.label.take(1).uppercase(), color = MaterialTheme.colorScheme.onPrimaryContainer, style = MaterialTheme.typography.titleMedium)
                }
            }

            Spacer(Modifier.width(16.dp))

            // weight(1f) gives the text column the width left after the 40dp icon and 16dp spacer,
            // and that width is where the single-line ellipsis cuts off.
            Column(Modifier.weight(1f)) {
                Text(text = entry.label, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(text = entry.packageName, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)

                // With no badges, both the 6dp gap and the FlowRow are skipped, so the row ends
                // right under the package name.
                if (badges.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    // FlowRow moves chips onto further lines when they overflow the width, keeping
                    // 4dp between chips in both directions.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        badges.forEach { badge ->
                            Surface(
                                shape = RoundedCornerShape(6.dp),
                                color = badge.containerColor,
                                contentColor = badge.contentColor
                            ) {
                                AppQuirksBadgeLambda(badge)
                            }
                        }
                    }
                }
            }
        }
    }

}
