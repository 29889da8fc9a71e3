/*
 * Draws one row of the remote sound pack list. It reads the pack by index and derives the pack's
 * download state from two shared snapshot maps keyed by pack id. It then places
 * SoundPackRemoteItemBody inside a plain card that has no click handler. The maps, coroutine
 * scope, preferences, and the custom-pack and selected-style states all go straight to the body.
 * Because the maps are SnapshotStateMap, reading them here recomposes the row when its entries
 * change.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import helium314.keyboard.latin.sound.RemoteSoundPack
import helium314.keyboard.latin.sound.SoundPackInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Renders a remote sound pack list item with download/progress state.
 */
internal class RemoteItemContent(
    private val items: List<RemoteSoundPack>,
    private val downloadingMap: SnapshotStateMap<String, Boolean>,
    private val downloadProgressMap: SnapshotStateMap<String, Float>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val prefs: SharedPreferences,
    private val customPacks: MutableState<List<SoundPackInfo>>,
    private val currentSelectedStyle: MutableState<String>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        itemIndex: Int
    ) {
        val item = items[itemIndex]
        // A pack counts as downloading only when its entry is exactly true; a missing id and false
        // both mean not downloading.
        val isCurrentlyDownloading = downloadingMap[item.id] == true
        // A missing progress entry reads as 0f, so a pack with no recorded progress shows none.
        val progress = downloadProgressMap[item.id] ?: 0f

        // Unlike the local row, this card has no selection tint and always uses the surface
        // colour.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.surface
        ) {
            // The arguments are positional, so their order must match SoundPackRemoteItemBody's
            // parameter list.
            SoundPackRemoteItemBody(
                isCurrentlyDownloading,
                progress,
                item,
                context,
                scope,
                prefs,
                downloadingMap,
                downloadProgressMap,
                customPacks,
                currentSelectedStyle
            )
        }
    }
}
