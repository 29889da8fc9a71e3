/*
 * Draws one row of a handwriting-model list inside a Compose LazyColumn. The class itself is the
 * composable item lambda, so an instance can be passed directly as item content. On each
 * composition, invoke reads the row's status, downloaded, downloading and progress entries from
 * shared snapshot maps, trying both the raw language code and its canonical key. From these it
 * derives a subtitle and color and shows a spinner, a delete button or a download button. Clicks
 * pass the same maps to onModelReadyClick or onModelDownloadClick, and writes to entries read here
 * make this row recompose.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import helium314.keyboard.latin.handwriting.HandwritingModelImporter
import helium314.keyboard.latin.handwriting.HandwritingRecognizer
import com.leanbitlab.leantype.R
import kotlinx.coroutines.CoroutineScope

/**
 * LazyColumn item lambda for a single handwriting model row.
 * Shows the display name, status text, and an action button
 * (download, or an error-tinted button once the model is present).
 *
 * Per-model progress: downloadingMap and downloadProgressMap allow this row
 * to show independent progress while other models download.
 */
class HandwritingModelItemContent(
    private val items: List<HandwritingLanguageItem>,
    private val statusMap: SnapshotStateMap<String, HandwritingModelImporter.ModelComponentsStatus>,
    private val downloadedMap: SnapshotStateMap<String, Boolean>,
    private val downloadingMap: SnapshotStateMap<String, Boolean>,
    private val downloadProgressMap: SnapshotStateMap<String, Float>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val recognizer: HandwritingRecognizer,
    private val onModelChanged: () -> Unit,
    private val isOffline: Boolean,
    private val offlineDownloadItem: MutableState<HandwritingLanguageItem?>
) : @Composable LazyItemScope.(Int) -> Unit {
    /**
     * Builds the row for items[index]. An index outside items throws IndexOutOfBoundsException
     * before anything is drawn.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        val code = item.code
        // Every map lookup below tries the raw code first and then this canonical key. An entry
        // stored under either spelling of the language is therefore found.
        val key = HandwritingModelImporter.canonicalTagKey(code)
        // With no status under either key, all three flags default to false. The row then reads as
        // not downloaded unless downloadedMap says otherwise.
        val initialStatus = statusMap[code]
            ?: statusMap[key]
            ?: HandwritingModelImporter.ModelComponentsStatus(false, false, false)
        // A null or false map entry counts as not downloaded. For example, a status of (false,
        // false, false) with downloadedMap[key] == true still gives isDownloaded = true, so the
        // delete button is shown.
        val isDownloaded = initialStatus.isReady() || (downloadedMap[code] == true) || (downloadedMap[key] == true)
        val isDownloading = (downloadingMap[code] == true) || (downloadingMap[key] == true)
        // The raw-code entry wins whenever it exists, even when it is 0f. If neither key has an
        // entry, progress is 0f, which later selects the indeterminate bar.
        val progress = (downloadProgressMap[code] ?: downloadProgressMap[key]) ?: 0f

        val subtitleColor = if (isDownloading || isDownloaded)
            MaterialTheme.colorScheme.primary
        else
            MaterialTheme.colorScheme.outline

        // Branch order decides the text. An active download overrides any stored status.
        // isComplete is tested before isReady, so a complete model gets the full-ready text.
        // Partial states get their own messages, and everything else falls to the not-downloaded
        // text.
        val subtitle = when {
            isDownloading -> {
                val base = stringResource(R.string.downloading)
                // The percentage is truncated, not rounded. For example, progress 0.427 gives
                // (42.7).toInt() = 42, shown as the downloading string followed by " 42%". A
                // progress of 0f shows the plain string with no number.
                if (progress > 0f) "$base ${(progress * 100).toInt()}%" else base
            }
            initialStatus.isComplete() -> stringResource(R.string.handwriting_status_ready_full)
            initialStatus.isReady() -> stringResource(R.string.handwriting_status_ready)
            initialStatus.hasModel && !initialStatus.hasFst -> stringResource(R.string.handwriting_status_missing_fst)
            initialStatus.hasFst && !initialStatus.hasModel -> stringResource(R.string.handwriting_status_missing_model)
            else -> stringResource(R.string.handwriting_status_not_downloaded)
        }

        // Held as a lambda and called from the outer Column below, so the optional progress bar
        // can be stacked under the whole row.
        val rowContent: @Composable () -> Unit = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 2.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text column all width left after the button, keeping the
                // button at the row's end. A long display name is cut to one line with an
                // ellipsis.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        item.displayName,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Primary color while downloading or downloaded, outline color otherwise.
                    Text(subtitle, color = subtitleColor, style = MaterialTheme.typography.bodySmall)
                }
                // While downloading: small spinner in place of the button.
                // The progress bar is drawn below the row.
                if (isDownloading) {
                    Box(
                        modifier = Modifier.size(32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp
                        )
                    }
                } else {
                    if (isDownloaded) {
                        // The click lambda is cached across recompositions and is rebuilt only
                        // when one of these keys changes. The delete path is chosen from
                        // isDownloaded, so it can appear from a downloadedMap entry alone, before
                        // the status map reports the model ready.
                        val deleteOnClick = remember(item, scope, context, recognizer, onModelChanged) {
                            { onModelReadyClick(item, scope, context, recognizer, statusMap, downloadedMap, onModelChanged) }
                        }
                        // Error-container colors mark the action on an installed model.
                        Button(
                            onClick = deleteOnClick,
                            modifier = Modifier.height(28.dp),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.errorContainer,
                                contentColor = MaterialTheme.colorScheme.onErrorContainer
                            )
                        ) { Icon(Icons.Default.Delete, contentDescription = null) }
                    } else {
                        // The offline flag and offlineDownloadItem are passed to
                        // onModelDownloadClick unchanged, so the offline case is handled there. The
                        // flag is a key, so a row rebuilt after going offline or online uses the new one.
                        val downloadOnClick = remember(item, scope, context, onModelChanged, isOffline) {
                            {
                                // All four shared maps are passed along, letting the handler flag
                                // the download and report progress by writing to the same entries
                                // this row reads.
                                onModelDownloadClick(
                                    isOffline = isOffline,
                                    item = item,
                                    downloadingMap = downloadingMap,
                                    downloadProgressMap = downloadProgressMap,
                                    scope = scope,
                                    offlineDownloadItem = offlineDownloadItem,
                                    context = context,
                                    statusMap = statusMap,
                                    downloadedMap = downloadedMap,
                                    onModelChanged = onModelChanged
                                )
                            }
                        }
                        // Default button colors, unlike the error-tinted delete button, tell the
                        // two actions apart.
                        Button(
                            onClick = downloadOnClick,
                            modifier = Modifier.height(28.dp),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp)
                        ) { Icon(Icons.Default.Download, contentDescription = null) }
                    }
                }
            }
        }
        // Stacks the row and, only during a download, a full-width progress bar beneath it.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth()
        ) {
            rowContent()
            if (isDownloading) {
                // A positive progress draws a determinate bar; for example, 0.5 fills half the
                // width. At 0f the indeterminate bar is drawn instead, so a download that has not
                // yet reported progress still shows activity.
                if (progress > 0f) {
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 2.dp, vertical = 2.dp)
                    )
                } else {
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 2.dp, vertical = 2.dp)
                    )
                }
            }
        }
    }
}
