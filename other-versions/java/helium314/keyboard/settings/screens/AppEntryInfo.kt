/*
 * Renders an app entry as two stacked single-line texts: its label in title style, then its
 * package name smaller and muted.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextOverflow

@Composable
private fun AppEntryInfo(entry: AppEntry) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // One line with ellipsis truncates long labels instead of wrapping them.
        Text(entry.label, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.titleLarge)
        // The muted onSurfaceVariant color sets the package name apart from the label above it.
        Text(entry.packageName, color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodySmall)
    }
}
