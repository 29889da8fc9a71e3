/*
 * Draws the translation model dialog body: a note with an import button, a search field, and then
 * either a spinner while loading or a scrolling list of languages. All state comes in through the
 * constructor and is passed on to the handler and list-content objects built here. Changes to the
 * search text or to the downloaded and downloading maps re-run the filter and sort. A new sorted
 * list then rebuilds the list content.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.translation.ITranslationProvider

import kotlinx.coroutines.CoroutineScope

@Suppress("LambdaClassName")
class TranslationModelDownloadDialogLambda7(
    private val downloadedMap: SnapshotStateMap<String, Boolean>,
    private val downloadingMap: SnapshotStateMap<String, Boolean>,
    private val scope: CoroutineScope,
    private val provider: ITranslationProvider,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<*, *>,
    private val searchText: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val languages: MutableState<List<TranslationLanguageItem>>,
    private val progressMap: SnapshotStateMap<String, Float>,
) {
    @Composable
    operator fun invoke() {
        // The fixed 440dp height gives the weight(1f) children below a bounded space, so the
        // spinner or list fills whatever height the note row and search field leave.
        Column(modifier = Modifier.fillMaxWidth().height(440.dp)) {
            // App note row with import button
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.translation_model_app_note),
                    modifier = Modifier.weight(1.0f).padding(end = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )

                // Keying remember on launcher reuses one click handler across recompositions and
                // builds a new one only when the launcher instance changes.
                Button(
                    onClick = remember(launcher) { TranslationModelDownloadDialogLambda10(launcher) },
                    modifier = Modifier.height(32.dp),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp)
                ) {
                    Text(stringResource(R.string.translation_import_model))
                }
            }

            // Search field
            val onSearchChange = remember { TranslationModelDownloadDialogLambda11(searchText) }

            OutlinedTextField(
                value = searchText.value,
                onValueChange = onSearchChange,
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                label = { Text(stringResource(R.string.translation_search_languages)) },
                singleLine = true
            )

            // While loading is true, a centred spinner replaces the list, and the search field
            // above is still drawn.
            if (loading.value) {
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1.0f),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else {
                // The SnapshotStateMaps never change identity, so they are keyed through toMap()
                // copies. A copy whose contents differ from the last one counts as a changed key
                // and reruns the filter and sort. An equal copy does not.
                val sortedLanguages = remember(
                    searchText.value,
                    languages.value,
                    downloadedMap.toMap(),
                    downloadingMap.toMap()
                ) {
                    // Whitespace-only text counts as blank and shows every language. Otherwise
                    // matching is a case-sensitive substring test on the display name or the code,
                    // so "eng" does not match "English".
                    val unsortedList = if (searchText.value.isBlank()) {
                        languages.value
                    } else {
                        languages.value.filter { item ->
                            item.displayName.contains(searchText.value) || item.code.contains(searchText.value)
                        }
                    }

                    // Downloaded languages first, then by name
                    unsortedList.sortedWith(
                        compareByDescending<TranslationLanguageItem> { downloadedMap[it.code] == true }
                            .thenBy { it.displayName }
                    )
                }

                // The maps are not keys here. They are passed by reference, so the list content
                // reads their current values without being rebuilt.
                val listContent = remember(sortedLanguages, scope, provider, context) {
                    TranslationModelDownloadDialogLambda12(
                        sortedLanguages,
                        downloadedMap,
                        downloadingMap,
                        progressMap,
                        scope,
                        provider,
                        context
                    )
                }

                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1.0f),
                    content = listContent
                )
            }
        }
    }
}
