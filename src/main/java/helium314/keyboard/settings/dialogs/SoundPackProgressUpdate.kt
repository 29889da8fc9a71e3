/*
 * Stores a pack's latest download fraction in the shared map under its id, replacing any earlier
 * value.
 */
package helium314.keyboard.settings.dialogs

import androidx.compose.runtime.snapshots.SnapshotStateMap

import helium314.keyboard.latin.sound.RemoteSoundPack

internal fun updateSoundPackProgress(downloadProgress: SnapshotStateMap<String, Float>, pack: RemoteSoundPack, progress: Float) {
    downloadProgress[pack.id] = progress
}
