/*
 * Lists the download URLs a handwriting model needs. Each row gets a label guessed from the last
 * path segment and a button that passes that URL to context.copyToClipboard. An instruction line
 * at the top states the file count and tells the user to import all downloaded files together. The
 * rows then follow in the order of files.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ModelFilesContent(
    files: List<String>,
    context: Context,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 2.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "This model requires ${files.size} files. Download each file in your browser, then tap 'Import Files' at the top and multi-select all downloaded files together.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // Matching looks only at the text after the last slash, and the branches are tried
        // top-down, so the first hit wins. For example, a name holding both "fst" and "model" is
        // labeled Dictionary, not Neural Model. Names that match nothing fall back to their
        // 1-based position, so the third URL becomes "File 3".
        files.forEachIndexed { index, url ->
            // label each file by the component its file name points to
            val label =
                when {
                    url.substringAfterLast("/").contains("recospec") -> "1. Config (Recospec)"
                    url.substringAfterLast("/").contains("compact.fst") ||
                        url.substringAfterLast("/").contains("fst") -> "3. Dictionary (FST)"
                    // Example: "hw_lstm.tflite" misses "recospec" and "fst", then matches
                    // "tflite", giving "2. Neural Model (TFLite)".
                    url.substringAfterLast("/").contains("tflite") ||
                        url.substringAfterLast("/").contains("model") ||
                        url.substringAfterLast("/").contains("lstm") -> "2. Neural Model (TFLite)"
                    else -> "File ${index + 1}"
                }
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight lets the label take all remaining row width, which keeps the fixed
                // 28dp Copy button pinned at the right edge.
                Text(
                    text = label,
                    modifier = Modifier.weight(1f).padding(end = 8.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Each button's lambda captures its own url, so a tap copies only that row's link.
                Button(
                    onClick = { context.copyToClipboard(url) },
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                    modifier = Modifier.height(28.dp),
                ) { Text("Copy") }
            }
        }
    }
}
