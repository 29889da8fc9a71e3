/*
 * Shows a dialog for choosing the keypress sound pack from one searchable list that merges a
 * "none" entry, built-in packs, imported packs and a remote catalog. The chosen pack id is kept in
 * Compose state and in the "keypress_sound_style" preference, and CustomSoundManager applies and
 * previews it. Picking a local pack selects it at once. Picking a remote pack that is not
 * installed downloads it first, then refreshes the installed list and selects the result. A file
 * picker imports an archive and follows the same refresh-then-select path. All state is held in
 * remembered holders, so it lasts as long as the dialog stays in composition.
 */
package helium314.keyboard.settings.dialogs

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import helium314.keyboard.latin.sound.CustomSoundManager
import helium314.keyboard.latin.sound.RemoteSoundPack
import helium314.keyboard.latin.sound.SoundPackImporter
import helium314.keyboard.latin.sound.SoundPackUrls
import helium314.keyboard.latin.utils.prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.leanbitlab.leantype.R

@Composable
fun SoundPackDownloadDialog(
    onDismissRequest: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = remember { context.prefs() }
    
    // Read from preferences only on first composition; afterwards only selectPack changes it, so
    // the radio buttons follow the in-dialog choice.
    val currentStyle = remember { 
        mutableStateOf(prefs.getString("keypress_sound_style", "system") ?: "system") 
    }
    
    val searchQuery = remember { mutableStateOf("") }
    // Loaded once here and reloaded only after a successful import or download, which is how newly
    // added packs appear in the list.
    val installedPacks = remember { mutableStateOf(SoundPackImporter.getInstalledCustomPacks(context)) }
    val remotePacks = remember { mutableStateOf<List<RemoteSoundPack>>(SoundPackUrls.FALLBACK_CATALOG) }
    val isFetching = remember { mutableStateOf(false) }
    // Keyed by pack id; a true entry disables that row and shows a spinner in it, and a missing
    // entry counts as not downloading.
    val downloadingStates = remember { mutableStateMapOf<String, Boolean>() }
    val progressMap = remember { mutableStateMapOf<String, Float>() }
    
    // stores the chosen pack, applies it and plays a preview
    fun selectPack(packName: String) {
        currentStyle.value = packName
        prefs.edit().putString("keypress_sound_style", packName).apply()
        CustomSoundManager.getInstance(context).setSoundPack(packName)
        CustomSoundManager.getInstance(context).previewSound(packName)
    }
    
    // Runs once per dialog entry and fills the catalog from the fallback list, so isFetching is
    // set and then cleared straight away.
    LaunchedEffect(Unit) {
        isFetching.value = true
        withContext(Dispatchers.IO) {
            remotePacks.value = SoundPackUrls.FALLBACK_CATALOG
            isFetching.value = false
        }
    }
    
    // GetContent returns null when the user backs out of the picker, so nothing happens then.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // The archive is unpacked off the main thread; a null result means the import failed,
            // and the user gets a toast.
            val packName = withContext(Dispatchers.IO) {
                SoundPackImporter.importSoundPackArchive(context, uri)
            }
            if (packName != null) {
                // The list is reloaded before selecting the pack so the new entry is shown with
                // its radio button checked.
                installedPacks.value = SoundPackImporter.getInstalledCustomPacks(context)
                selectPack(packName)
            } else {
                Toast.makeText(context, context.getString(R.string.sound_pack_import_error), Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    PreferenceDialog(onDismissRequest = onDismissRequest, title = stringResource(R.string.prefs_keypress_sound_style_dialog_title)) {
        // The fixed 480dp height lets the list below take the remaining space through weight(1f)
        // and scroll inside the dialog.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(480.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.sound_pack_app_note),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f).padding(end = 8.dp)
                )
                Button(
                    onClick = { 
                        importLauncher.launch("*/*")
                    },
                    modifier = Modifier.height(32.dp),
                    contentPadding = PaddingValues(horizontal = 10.dp)
                ) {
                    Text(stringResource(R.string.sound_pack_import), style = MaterialTheme.typography.labelSmall)
                }
            }
            
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                label = { Text(stringResource(R.string.name)) },
                singleLine = true
            )
            
            // The spinner replaces the list only while a fetch runs and the catalog is empty, so a
            // non-empty catalog is shown even during a fetch.
            if (isFetching.value && remotePacks.value.isEmpty()) {
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f)
                ) {
                    // Each entry is a Triple of (pack id, display name, isRemote); the id "system"
                    // matches the preference default, so it is checked when nothing was chosen.
                    val defaultEntry = Triple("system", context.getString(R.string.prefs_keypress_sound_none), false)
                    
                    // Built-in names capitalise the first letter of the id and pass both that form
                    // and the raw id to the format string.
                    val builtInPacks = SoundPackUrls.KNOWN_PACK_NAMES.map { id ->
                        Triple(id, context.getString(R.string.sound_pack_name_suffix, id.replaceFirstChar { it.uppercase() }, id), false)
                    }
                    
                    val importedPacks = installedPacks.value.map { id ->
                        Triple(id, context.getString(R.string.sound_pack_name_suffix_imported, id.replaceFirstChar { it.uppercase() }), false)
                    }
                    
                    // Only remote entries are sorted by display name; the local groups keep their
                    // source order ahead of them.
                    val remotePacksList = remotePacks.value.map { pack ->
                        Triple(pack.id, pack.displayName, true)
                    }.sortedBy { it.second }
                    
                    // The search matches display names, not ids, and ignores case: with the query
                    // "ab", a pack shown as "Tab" stays in the list. An empty query keeps every
                    // entry.
                    val allPacks = (listOf(defaultEntry) + builtInPacks + importedPacks + remotePacksList)
                        .filter { (_, name, _) ->
                            searchQuery.value.isEmpty() || name.contains(searchQuery.value, ignoreCase = true)
                        }
                    
                    items(allPacks) { (id, displayName, isRemoteItem) ->
                        val isDownloading = downloadingStates[id] == true
                        // A remote entry whose id is also built in or already installed counts as
                        // installed, so tapping it selects the pack and does not download it
                        // again.
                        val isInstalled = when {
                            id == "system" || id == "none" -> true
                            id in SoundPackUrls.KNOWN_PACK_NAMES -> true
                            id in installedPacks.value -> true
                            else -> false
                        }
                        val progress = progressMap[id] ?: 0f
                        
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(enabled = !isDownloading) {
                                    // Local entries and installed remote entries are selected
                                    // directly; only remote entries that are not installed start a
                                    // download.
                                    if (isInstalled || !isRemoteItem) {
                                        selectPack(id)
                                    } else {
                                        // The download URL is looked up in the current catalog by
                                        // id; if no entry matches, the tap does nothing.
                                        val info = remotePacks.value.firstOrNull { it.id == id }
                                        if (info != null) {
                                            // Marking the row as downloading first disables its
                                            // click and radio button, so repeated taps cannot
                                            // start a second download of the same pack.
                                            downloadingStates[id] = true
                                            progressMap[id] = 0f
                                            scope.launch {
                                                withContext(Dispatchers.IO) {
                                                    // Each progress callback stores the latest fraction
                                                    // under the pack id in progressMap.
                                                    val name = SoundPackImporter.downloadAndInstallPack(
                                                        context, info.downloadUrl, info.sha256
                                                    ) { p -> progressMap[id] = p }
                                                    
                                                    // The returned name, not the catalog id, is the one
                                                    // selected, because it is the name under which the
                                                    // pack was installed.
                                                    if (name != null) {
                                                        installedPacks.value = SoundPackImporter.getInstalledCustomPacks(context)
                                                        selectPack(name)
                                                    }
                                                    // This is reset whether or not the download
                                                    // succeeded, so a failed download makes the row
                                                    // tappable again.
                                                    downloadingStates[id] = false
                                                }
                                            }
                                        }
                                    }
                                }
                                .padding(vertical = 10.dp, horizontal = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Tapping the radio button of a remote pack that is not installed does
                            // nothing; only a tap on the row starts the download.
                            RadioButton(
                                selected = currentStyle.value == id,
                                onClick = {
                                    if (isInstalled || !isRemoteItem) {
                                        selectPack(id)
                                    }
                                },
                                enabled = !isDownloading
                            )
                            Text(
                                text = displayName,
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(start = 8.dp),
                                color = if (isDownloading) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface
                            )
                            // A row shows a spinner while downloading, or an arrow when it is a
                            // remote pack still to be downloaded; installed rows show neither.
                            if (isDownloading) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    strokeWidth = 2.dp
                                )
                            } else if (!isInstalled && isRemoteItem) {
                                Text(
                                    text = " ↓",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.primary,
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
