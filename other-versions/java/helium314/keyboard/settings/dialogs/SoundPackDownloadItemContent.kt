/*
 * Draws one row of the remote sound pack list. The left column holds the name, a status line and
 * an optional summary; the right side holds a spinner while downloading, or a download button
 * otherwise. Whether a download is running and how far it has got come in through isDownloading
 * and downloadProgress. The shared maps and state are only passed on to downloadClickAction when
 * the button's handler is built. A progress bar appears under the row only during a download.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import helium314.keyboard.latin.sound.RemoteSoundPack
import helium314.keyboard.latin.sound.SoundPackInfo

import java.util.Locale

import kotlinx.coroutines.CoroutineScope

import com.leanbitlab.leantype.R

@Composable
private fun SoundPackDownloadItemContent(
    isDownloading: Boolean,
    downloadProgress: Float,
    pack: RemoteSoundPack,
    context: Context,
    scope: CoroutineScope,
    prefs: SharedPreferences,
    downloadingMap: SnapshotStateMap<String, Boolean>,
    downloadProgressMap: SnapshotStateMap<String, Float>,
    customPacks: MutableState<List<SoundPackInfo>>,
    currentSelectedStyle: MutableState<String>
) {
    Column(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all width left over after the fixed-size spinner or
            // button.
            Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
                Text(pack.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                val info = buildString {
                    pack.author?.let { append("$it • ") }
                    append("v${pack.versionName} • ")
                    // A size of zero or less leaves the size out. Both divisions truncate: 500000
                    // bytes gives 488 KB, and 2621440 bytes gives sizeKb 2560, which prints as 2.5
                    // MB.
                    if (pack.sizeBytes > 0) {
                        val sizeKb = pack.sizeBytes / 1024
                        if (sizeKb >= 1024) append("%.1f MB".format(Locale.getDefault(), sizeKb / 1024f))
                        else append("${sizeKb} KB")
                    }
                }
                val statusText = if (isDownloading) {
                    // The percent is truncated, so 0.456 shows 45%. A progress of 0 or less shows
                    // the label alone, because the amount is not yet known.
                    if (downloadProgress > 0) "${stringResource(R.string.downloading)} ${(downloadProgress * 100).toInt()}%" else stringResource(R.string.downloading)
                } else info
                val statusColor = if (isDownloading) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                Text(statusText, color = statusColor, style = MaterialTheme.typography.bodySmall)
                // The summary shows only when the pack is idle and the summary is non-blank.
                pack.summary?.takeIf { !isDownloading && it.isNotBlank() }?.let {
                    Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }

            if (isDownloading) {
                // The 32dp box centres the 20dp spinner.
                Box(modifier = Modifier.size(32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                }
            } else {
                // Only pack, context, scope and prefs are keys here. The maps and state holders
                // captured by the handler do not rebuild it, so the same handler is reused across
                // recompositions while those four keys stay equal.
                val clickAction = remember(pack, context, scope, prefs) {
                    downloadClickAction(pack, context, downloadingMap, downloadProgressMap, scope, customPacks, prefs, currentSelectedStyle)
                }
                Button(onClick = clickAction, modifier = Modifier.height(28.dp), contentPadding = PaddingValues(horizontal = 10.dp)) {
                    SoundPackDownloadLabel()
                }
            }
        }

        if (isDownloading) {
            // A positive progress draws a bar that fills to match it. Otherwise the bar animates
            // with no fixed amount, matching the status text that has no percent.
            if (downloadProgress > 0) {
                LinearProgressIndicator(progress = { downloadProgress }, modifier = Modifier.fillMaxWidth().padding(top = 6.dp))
            } else {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 6.dp))
            }
        }
    }
}
