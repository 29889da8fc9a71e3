/*
 * Applies the outcome of a sound pack import. A non-null id refreshes the installed-pack list,
 * marks the id as selected in state and preferences, switches the sound manager to it, plays a
 * preview, and shows a short success toast. A null id only shows a long failure toast.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import androidx.compose.runtime.MutableState

import helium314.keyboard.latin.sound.CustomSoundManager
import helium314.keyboard.latin.sound.SoundPackImporter
import helium314.keyboard.latin.sound.SoundPackInfo

import com.leanbitlab.leantype.R

private fun handleImportedSoundPack(
    importedId: String?,
    prefs: SharedPreferences,
    context: Context,
    customPacks: MutableState<List<SoundPackInfo>>,
    currentSelectedStyle: MutableState<String>
) {
    if (importedId != null) {
        // The installed list is reloaded before the selection is set, so the new id can match an
        // entry in customPacks.
        customPacks.value = SoundPackImporter.getInstalledCustomPacks(context)
        currentSelectedStyle.value = importedId
        prefs.edit().putString("keypress_sound_style", importedId).apply()
        CustomSoundManager.getInstance(context).setSoundPack(importedId)
        CustomSoundManager.getInstance(context).previewSound(importedId)
        Toast.makeText(context, context.getString(R.string.sound_pack_imported_success), Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, context.getString(R.string.sound_pack_import_failed), Toast.LENGTH_LONG).show()
    }
}
