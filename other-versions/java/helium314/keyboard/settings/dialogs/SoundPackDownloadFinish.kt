/*
 * Closes out one sound pack download. It first clears the pack's downloading flag and its progress
 * entry. On success it reloads the installed custom pack list, selects the new pack and shows an
 * activation toast. On failure it only shows a failure toast.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.sound.RemoteSoundPack
import helium314.keyboard.latin.sound.SoundPackImporter
import helium314.keyboard.latin.sound.SoundPackInfo

internal fun finishSoundPackDownload(
    remoteSoundPackIds: SnapshotStateMap<String, Boolean>,
    pack: RemoteSoundPack,
    downloadProgress: SnapshotStateMap<String, Float>,
    success: Boolean,
    context: Context,
    customSoundPacks: MutableState<List<SoundPackInfo>>,
    prefs: SharedPreferences,
    currentSelectedStyle: MutableState<String>
) {
    val packName = pack.name
    val packId = pack.id
    // The id is set to false rather than removed, so it stays a key in remoteSoundPackIds.
    remoteSoundPackIds[packId] = false
    downloadProgress.remove(packId)

    if (success) {
        // The list is reloaded before selectPack runs, so the new pack is already in
        // customSoundPacks when it is selected.
        customSoundPacks.value = SoundPackImporter.getInstalledCustomPacks(context)
        selectPack(prefs, context, currentSelectedStyle, packId)
        Toast.makeText(
            context,
            context.getString(R.string.sound_pack_downloaded_activated, packName),
            Toast.LENGTH_SHORT
        ).show()
    } else {
        Toast.makeText(
            context,
            context.getString(R.string.sound_pack_download_failed, packName),
            Toast.LENGTH_SHORT
        ).show()
    }
}
