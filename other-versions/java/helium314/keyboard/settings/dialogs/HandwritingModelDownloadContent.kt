/*
 * Renders the body of a dialog for getting handwriting models: a note, a file-picker button, a
 * search field, and then either a spinner or a scrollable language list. The caller owns every
 * piece of state passed to the constructor. This class itself writes only searchText. The maps,
 * scope, recognizer, onDone and selectedLanguage are handed on unchanged to LanguageItemContent,
 * which draws each row. Whether the spinner or the list is shown depends only on showProgress, so
 * the caller decides when loading ends.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.net.Uri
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
import androidx.compose.foundation.lazy.items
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
import helium314.keyboard.latin.handwriting.HandwritingRecognizer
import kotlinx.coroutines.CoroutineScope

/** Body of the handwriting model download dialog: download note, file picker button, search field and language list. */
internal class HandwritingModelDownloadContent(
    private val downloaded: SnapshotStateMap<String, Boolean>,
    private val downloading: SnapshotStateMap<String, Boolean>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val recognizer: HandwritingRecognizer,
    private val onDone: () -> Unit,
    private val browserSource: Boolean,
    private val launcher: ManagedActivityResultLauncher<String, Uri?>,
    private val searchText: MutableState<String>,
    private val showProgress: MutableState<Boolean>,
    private val languages: MutableState<List<HandwritingLanguageItem>>,
    private val errors: SnapshotStateMap<String, Boolean>,
    private val progress: SnapshotStateMap<String, Float>,
    private val selectedLanguage: MutableState<HandwritingLanguageItem?>,
) {
    /**
     * Declared as operator invoke so that a composable caller can draw the content by calling an
     * instance like a function.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The note gets weight(1f), so it takes the width left over and wraps, while the
            // button keeps its own size at the right end.
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // browserSource picks which of the two note strings is shown; the same flag is
                // also passed to every list row.
                Text(
                    text = stringResource(
                        if (browserSource) R.string.handwriting_browser_download_note else R.string.handwriting_app_download_note
                    ),
                    modifier = Modifier.weight(1f).padding(end = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )

                // lets the user pick a model file of any type
                Button(
                    onClick = { launcher.launch("*/*") },
                    modifier = Modifier.height(32.dp),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                    content = { Text(stringResource(R.string.button_load_custom)) },
                )
            }

            // Each keystroke writes searchText, and searchText is a key of the remembered list
            // below, so the list is filtered again as the user types.
            OutlinedTextField(
                value = searchText.value,
                onValueChange = { searchText.value = it },
                modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
                label = { Text(stringResource(R.string.search)) },
                singleLine = true,
            )

            // The spinner box and the list are both 260dp high, so the dialog keeps the same
            // height when it switches between them.
            if (showProgress.value) {
                Box(
                    modifier = Modifier.fillMaxWidth().height(260.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            } else {
                // filtered by the search text, downloaded and downloading languages first
                val list = remember(searchText.value, languages.value, downloaded.size, downloading.size) {
                    (if (searchText.value.isBlank()) languages.value
                     else languages.value.filter { it.displayName.contains(searchText.value) || it.code.contains(searchText.value) })
                        .sortedWith(
                            compareByDescending<HandwritingLanguageItem> { downloaded[it.code] == true || downloading[it.code] == true }
                                .thenBy { it.displayName }
                        )
                }
                // The list comes from a case-sensitive contains match on displayName or code. For
                // example, "Ger" matches German but "ger" does not. Languages that are downloaded
                // or downloading come first, then all are sorted by displayName: with French
                // downloaded, English, French, German becomes French, English, German. The order
                // is recomputed only when the search text, the language list, or the entry count
                // of either map changes.
                LazyColumn(
                    modifier = Modifier.height(260.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Keying rows by code keeps each row's state with its language when the order
                    // changes. Codes must be unique, because LazyColumn rejects duplicate keys.
                    items(list, key = { it.code }) { item ->
                        LanguageItemContent(item, downloaded, downloading, errors, progress,
                            scope, context, recognizer, onDone, browserSource, selectedLanguage)
                    }
                }
            }
        }
    }
}
