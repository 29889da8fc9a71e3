/*
 * Builds the storage settings screen body from shared Compose states. While the first load has
 * produced no overview, it shows a spinner. Otherwise it shows a scrolling column with a
 * total-size header and one card per storage category. The header's clear-all button only raises
 * showDeleteDialog and is disabled while deleting is true. The item taps wired here write the
 * tapped StorageItem into selectedItem.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.text.format.Formatter

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.utils.StorageItem
import helium314.keyboard.latin.utils.StorageOverview

// Content placed in the column of the storage settings screen
private class StorageScreenColumnContent(
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val overview: MutableState<StorageOverview?>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val deleting: MutableState<Boolean>,
    private val selectedItem: MutableState<StorageItem?>,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The spinner shows only before any overview exists. A reload with an overview already
        // present keeps rendering the existing data instead of blanking it.
        if (isLoading.value && overview.value == null) {
            androidx.compose.foundation.layout.Box(
                modifier = Modifier.fillMaxWidth().padding(32.dp),
                contentAlignment = Alignment.Center,
            ) {
                androidx.compose.material3.CircularProgressIndicator()
            }
            return
        }

        // When loading has finished without producing an overview, nothing is rendered.
        val o = overview.value ?: return

        // verticalScroll lets the whole stack of category cards scroll when it is taller than the
        // available space.
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(vertical = 8.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top
        ) {
            androidx.compose.material3.Card(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                colors = androidx.compose.material3.CardDefaults.cardColors(
                    containerColor = androidx.compose.material3.MaterialTheme.colorScheme.surfaceContainerHigh,
                ),
            ) {
                // The title formats totalBytes for display. The clear-all action only sets
                // showDeleteDialog, so tapping it deletes nothing by itself. It stays disabled
                // while deleting is true.
                androidx.compose.material3.TopAppBar(
                    title = { androidx.compose.material3.Text(stringResource(R.string.storage_total_summary, Formatter.formatFileSize(context, o.totalBytes))) },
                    colors = androidx.compose.material3.TopAppBarDefaults.topAppBarColors(
                        containerColor = androidx.compose.ui.graphics.Color.Transparent,
                    ),
                    actions = {
                        androidx.compose.material3.TextButton(onClick = { showDeleteDialog.value = true }, enabled = !deleting.value) {
                            androidx.compose.material3.Text(stringResource(R.string.storage_clear_all))
                        }
                    }
                )
            }

            // Each title formats its category's item count into its string resource; for example,
            // three plugins pass 3 to storage_installed_plugins. remember keeps one callback
            // instance across recompositions instead of creating a new one each time.
            StorageCategoryCard(title = stringResource(R.string.storage_installed_plugins, o.plugins.size), items = o.plugins, emptyText = stringResource(R.string.storage_no_plugins), onItemClick = remember { StorageCategoryAction(0, selectedItem) })
            // SelectStorageItemAction here and StorageItemCallback with id 0 on the next line both
            // write the tapped item into selectedItem, just as the lambdas further down do.
            StorageCategoryCard(title = stringResource(R.string.storage_translation_models, o.translationModels.size), items = o.translationModels, emptyText = stringResource(R.string.storage_no_translation_models), onItemClick = remember { SelectStorageItemAction(selectedItem) })
            StorageCategoryCard(title = stringResource(R.string.storage_handwriting_models, o.handwritingModels.size), items = o.handwritingModels, emptyText = stringResource(R.string.storage_no_handwriting_models), onItemClick = remember { StorageItemCallback(0, selectedItem) })
            // Language packs get a card only when there are some, so their empty text is left
            // blank and never needed.
            if (o.languagePacks.isNotEmpty()) {
                StorageCategoryCard(title = stringResource(R.string.storage_language_packs, o.languagePacks.size), items = o.languagePacks, emptyText = "", onItemClick = remember { { item: StorageItem -> selectedItem.value = item } })
            }
            StorageCategoryCard(title = stringResource(R.string.storage_cached_dictionaries, o.dictionaries.size), items = o.dictionaries, emptyText = stringResource(R.string.storage_no_dictionaries), onItemClick = remember { { item: StorageItem -> selectedItem.value = item } })
            // Cache items show the storage_cache_clean string as their empty text when the list
            // has no entries.
            StorageCategoryCard(title = stringResource(R.string.storage_cache_temp_files, o.cacheItems.size), items = o.cacheItems, emptyText = stringResource(R.string.storage_cache_clean), onItemClick = remember { { item: StorageItem -> selectedItem.value = item } })
        }
    }
}
