/*
 * Fills a lazy list with up to three groups of rows: the system sound row, installed packs, and
 * catalog packs that are not installed, each narrowed by the search text. An instance serves as
 * the content lambda of a lazy list, and each call reads the current values of the shared state
 * holders and passes them on to the row builders.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import helium314.keyboard.latin.sound.RemoteSoundPack
import helium314.keyboard.latin.sound.SoundPackInfo
import kotlinx.coroutines.CoroutineScope

// Pack list: system default, installed packs, then catalog packs not installed yet, all filtered by the search text.
class SoundPackDownloadDialogListContent(private val searchText: MutableState<String>, private val preferences: SharedPreferences, private val context: Context, private val selectedStyle: MutableState<String>, private val customPacks: MutableState<List<SoundPackInfo>>, private val remotePacks: MutableState<List<RemoteSoundPack>>, private val downloading: SnapshotStateMap<String, Boolean>, private val downloadProgress: SnapshotStateMap<String, Float>, private val coroutineScope: CoroutineScope) : ((LazyListScope) -> Unit) {

	public override fun invoke(scope: LazyListScope) {
		// Matching below uses plain String.contains, so it is case-sensitive: the query "rain"
		// does not match a pack named "Rainfall".
		val query = searchText.value
		// System default
		if (query.isBlank() || "System default".contains(query)) {
			scope.item {
				// The row is built and invoked at once, so its selected flag is the value of
				// selectedStyle at this moment.
				SoundPackDownloadDialogSystemRow(selectedStyle.value == "system", preferences, context, selectedStyle)()
			}
		}
		// Installed packs
		val filteredInstalled = customPacks.value.filter { query.isBlank() || it.displayName.contains(query) || it.description.contains(query) }
		// A group header is added only when at least one pack passes the filter, so an empty group
		// leaves no stray label.
		if (filteredInstalled.isNotEmpty()) {
			scope.item { Text("Installed") }
			scope.items(filteredInstalled, key = { it.id }) { pack ->
				installedPackItem(pack, preferences, context, selectedStyle, customPacks)
			}
		}
		// Catalog packs that are not installed
		val filteredRemote = remotePacks.value.filter { remote ->
			customPacks.value.none { it.id == remote.id } &&
				(query.isBlank() || remote.name.contains(query) || remote.summary?.contains(query) == true)
		}
		// The filter above drops any catalog entry whose id equals an installed pack's id, so no
		// pack appears in both groups; a null summary never matches unless the query is blank.
		if (filteredRemote.isNotEmpty()) {
			scope.item { Text("Available") }
			scope.items(filteredRemote, key = { it.id }) { pack ->
				remotePackItem(pack, downloading, downloadProgress, context, coroutineScope, preferences, customPacks, selectedStyle)
			}
		}
	}
}
