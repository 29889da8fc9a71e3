package helium314.keyboard.settings.dialogs

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.sound.CustomSoundManager
import helium314.keyboard.latin.sound.SoundPackImporter
import helium314.keyboard.latin.sound.SoundPackInfo
import kotlin.io.deleteRecursively

// Deletes an installed pack and falls back to the system sound if it was the selected one.
class SoundPackDownloadDialogDeleteAction(private val context: Context, private val pack: SoundPackInfo, private val customPacks: MutableState<List<SoundPackInfo>>, private val currentSelectedStyle: MutableState<String>, private val prefs: SharedPreferences) : (() -> Unit) {

	public override fun invoke() {
		// the built-in system sound has no files to delete
		if (pack.id != "system") {
			SoundPackImporter.getPackDir(context, pack.id).deleteRecursively()
			// Runs after the directory is removed, so any reload no longer finds the pack's files.
			CustomSoundManager.getInstance(context).reloadIfActive(pack.id)
		}
		// Reloaded from disk, so the list matches what is actually installed.
		customPacks.value = SoundPackImporter.getInstalledCustomPacks(context)
		// The selection falls back only when the deleted pack was the active one.
		if (currentSelectedStyle.value == pack.id) {
			selectPack(prefs, context, currentSelectedStyle, "system")
		}
		Toast.makeText(context, context.getString(R.string.sound_pack_deleted_format, pack.displayName), Toast.LENGTH_SHORT).show()
	}
}
