/*
 * Draws a card inside a column: a padded heading with a title and a summary, then two clickable
 * preference rows, each with a name, description and icon. Both click handlers are built from the
 * Context given to the constructor. Each handler is wrapped in remember keyed on that context, so
 * recomposition reuses the same handler object, and a new one is built only when a different
 * context arrives.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import helium314.keyboard.settings.SettingsActivityLambda21
import helium314.keyboard.settings.preferences.Preference
import com.leanbitlab.leantype.R

class UpdatesCardContent(
    private val context: Context
) {
    @Composable
    fun ColumnScope.Content() {
        // The outer column adds only vertical padding, so the preference rows below span its full
        // width while the heading gets its own horizontal inset.
        Column(
            modifier = Modifier.padding(vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This inner column insets just the heading text, by 16dp at the sides and 12dp above
            // and below.
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.updates_support_title),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                // Keeps the title and the summary 4dp apart.
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.updates_support_summary),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // Keyed on context: the same handler is returned on every recomposition until the
            // context instance changes, which keeps the onClick argument stable for Preference.
            val githubClick = remember(context) { SettingsActivityLambda21(context, 1) }
            Preference(
                name = stringResource(R.string.updates_github_sponsor_title),
                onClick = githubClick,
                description = stringResource(R.string.updates_github_sponsor_desc),
                icon = R.drawable.ic_settings_about_github
            )
            // Uses the same remember keying as the first handler, so this row also keeps one click
            // object per context.
            val openCollectiveClick = remember(context) { UpdatesOpenCollectiveLink(context) }
            Preference(
                name = stringResource(R.string.updates_opencollective_title),
                onClick = openCollectiveClick,
                description = stringResource(R.string.updates_opencollective_desc),
                icon = R.drawable.ic_opencollective
            )
        }
    }
}
