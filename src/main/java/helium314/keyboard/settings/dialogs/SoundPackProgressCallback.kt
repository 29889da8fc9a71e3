package helium314.keyboard.settings.dialogs

import androidx.compose.runtime.snapshots.SnapshotStateMap

import helium314.keyboard.latin.sound.RemoteSoundPack

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Posts each progress value to the main thread, where the state map is updated
internal fun soundPackProgressCallback(
    scope: CoroutineScope,
    downloadProgress: SnapshotStateMap<String, Float>,
    pack: RemoteSoundPack
): (Float) -> Unit = { progress ->
    scope.launch(Dispatchers.Main) {
        // Each value gets its own coroutine, so updates not yet run are dropped once the scope is
        // cancelled.
        updateSoundPackProgress(downloadProgress, pack, progress)
    }
}
