/*
 * Shows an "update available" notice inside the caller's column. It stacks a bold title with an
 * emoji and a dimmed description carrying the new version, then adds a gap and a right-aligned
 * button. The button calls AppUtils.goToDownloadPage with the given context. The only input
 * besides the context is the version string, which may be null.
 */
package helium314.keyboard.settings.screens

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.leanbitlab.leantype.R

/** Notice block shown when a new update is available, with a button leading to it. */
@Composable
internal fun ColumnScope.UpdatesScreenNewUpdateContent(
    updateVersion: String?,
    context: Context
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this text column all the row width, so long titles or descriptions
            // wrap inside the row instead of overflowing it.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "🎉 ${stringResource(R.string.updates_new_update_title)}",
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                // A null updateVersion is passed as an empty format argument, so the description
                // still renders, just without a version in it.
                Text(
                    text = stringResource(R.string.updates_new_update_desc, updateVersion ?: ""),
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        // Arrangement.End pushes the single button to the right edge of the full-width row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The lambda is remembered with context as its key, so Button gets the same onClick
            // instance across recompositions until the context changes.
            val onClick = remember(context) { { AppUtils.goToDownloadPage(context) } }
            Button(onClick = onClick, shape = RoundedCornerShape(12.dp)) {
                Text(stringResource(R.string.updates_update_button))
            }
        }
    }
}
