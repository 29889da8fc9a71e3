/*
 * Draws one row of the sound pack list. The row holds a radio button that selects the pack, the
 * pack name and a details line, then a delete button and a download button. The isSelected flag
 * only sets the radio state and the bold title. The shared currentSelectedStyle and customPacks
 * states are handed unchanged to the selection, delete and download handlers, so those handlers
 * can update them.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import helium314.keyboard.latin.sound.SoundPackInfo

@Composable
fun SoundPackRow(
    isSelected: Boolean,
    prefs: SharedPreferences,
    context: Context,
    pack: SoundPackInfo,
    currentSelectedStyle: MutableState<String>,
    customPacks: MutableState<List<SoundPackInfo>>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(
            selected = isSelected,
            onClick = {
                selectSoundPack(
                    pack,
                    prefs,
                    context,
                    currentSelectedStyle
                )
            }
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives this column all the width left over after the radio button and the
        // trailing buttons. Long details text then wraps instead of pushing the buttons out of the
        // row.
        Column(Modifier.weight(1f).padding(end = 8.dp)) {
            Text(
                text = pack.displayName,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.bodyMedium
            )
            // "author • vX • description", skipping missing parts
            val details = StringBuilder()
            // For example, author "A", version "1.2" and description "D" give "A • v1.2 • D". With
            // a null author the result is "v1.2 • D".
            pack.author?.let { details.append("$it • ") }
            pack.versionName?.let { details.append("v$it • ") }
            details.append(pack.description)
            Text(
                text = details.toString(),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // SoundPackDownloadDialogDeleteAction runs during composition to build the handler.
            // Only the function value it returns runs when the button is tapped.
            IconButton(onClick = SoundPackDownloadDialogDeleteAction(context, pack, customPacks, currentSelectedStyle, prefs), modifier = Modifier.size(36.dp)) {
                // This contentDescription is the label accessibility services read for the
                // icon-only button.
                Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete")
            }
            // A fixed 28dp height and zero vertical padding keep the button compact next to the
            // 36dp delete icon. It uses the error container colours.
            Button(
                onClick = { downloadSoundPack(context, pack, customPacks, currentSelectedStyle, prefs) },
                modifier = Modifier.height(28.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer
                )
            ) {
                Text("Download", style = LocalTextStyle.current.copy(fontSize = 12.sp))
            }
        }
    }
}
