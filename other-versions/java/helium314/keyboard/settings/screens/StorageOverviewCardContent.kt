/*
 * Draws the body of a storage summary card: a title, three size figures and two buttons. The sizes
 * come from a StorageOverview, and Android's Formatter turns them into readable text using the
 * given context. The buttons do not open anything themselves. Each one only sets its own
 * MutableState to true, and the owner of that state decides what to show. Nothing here sets either
 * state back to false.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.text.format.Formatter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import helium314.keyboard.latin.utils.StorageOverview

import com.leanbitlab.leantype.R

private class StorageOverviewCardContent(
    private val context: Context,
    private val overview: StorageOverview,
    private val outlinedState: MutableState<Boolean>,
    private val filledState: MutableState<Boolean>,
) : @Composable ColumnScope.() -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // Both totals are read once per composition, so the total figure below is built from the
        // same two values shown beside it.
        val totalOverviewBytes = overview.totalDataBytes
        val totalCacheOverviewBytes = overview.totalCacheBytes

        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                stringResource(R.string.storage_overview_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                StorageMetric(stringResource(R.string.storage_internal_data), Formatter.formatFileSize(context, totalOverviewBytes))
                StorageMetric(stringResource(R.string.storage_cache), Formatter.formatFileSize(context, totalCacheOverviewBytes))
                // Total used is the sum of data and cache. For example, 3,000,000 and 1,000,000
                // bytes are formatted from 4,000,000. The highlight flag marks it as the main
                // figure.
                StorageMetric(
                    stringResource(R.string.storage_total_used),
                    Formatter.formatFileSize(context, totalOverviewBytes + totalCacheOverviewBytes),
                    highlight = true,
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // Equal weights split the row width evenly between the two buttons, with 8 dp between
            // them. maxLines 1 at 11 sp keeps each label on a single line.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This button only raises outlinedState. Clearing it is left to whoever owns that
                // state.
                OutlinedButton(
                    onClick = { outlinedState.value = true },
                    modifier = Modifier.weight(1f),
                ) {
                    Text(stringResource(R.string.storage_lang_models), fontSize = 11.sp, maxLines = 1)
                }
                // Same pattern for the custom layouts button, through filledState.
                FilledTonalButton(
                    onClick = { filledState.value = true },
                    modifier = Modifier.weight(1f),
                ) {
                    Text(stringResource(R.string.storage_custom_layouts), fontSize = 11.sp, maxLines = 1)
                }
            }
        }
    }
}
