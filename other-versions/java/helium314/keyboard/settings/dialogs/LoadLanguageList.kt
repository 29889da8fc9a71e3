/*
 * Builds the handwriting language list from the known language packs on the IO dispatcher, then
 * hands it, with installed-model statuses, to updateLanguageState on the main thread. Each pack
 * code becomes an item with a localized display name and a flag for whether an enabled subtype
 * matches it.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import helium314.keyboard.compat.locale as configurationLocale
import helium314.keyboard.latin.handwriting.HandwritingModelImporter
import helium314.keyboard.latin.handwriting.HandwritingModelPackData
import helium314.keyboard.latin.utils.SubtypeSettings
import helium314.keyboard.latin.utils.locale as subtypeLocale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

private suspend fun loadLanguageList(
    configuration: Configuration,
    context: Context,
    modelComponentStatus: SnapshotStateMap<String, HandwritingModelImporter.ModelComponentsStatus>,
    downloadedLanguages: SnapshotStateMap<String, Boolean>,
    allLanguages: MutableState<List<HandwritingLanguageItem>>,
    isLoadingList: MutableState<Boolean>,
) {
    withContext(Dispatchers.IO) {
        val enabledLatinSubtypes = SubtypeSettings.getEnabledSubtypes(true)
            .map { it.subtypeLocale() }
        val systemLocale = configuration.configurationLocale()
        val sortedList = HandwritingModelPackData.LANGUAGE_PACKS.keys.toList()
            .map { langCode ->
                val locale = Locale.forLanguageTag(langCode)
                // Falls back to the name in the default locale when the system locale yields a
                // blank one.
                val displayName = locale.getDisplayName(systemLocale).ifBlank { locale.displayName }
                // For example "de" reads "German (de)"; if both names are blank, the bare code is
                // shown.
                val fullDisplayName = if (displayName.isNotBlank()) "$displayName ($langCode)" else langCode
                // A subtype matches when its full tag or its bare language equals the code, so
                // subtype "en-US" matches pack "en", but subtype "en" does not match pack "en-US".
                HandwritingLanguageItem(
                    code = langCode,
                    displayName = fullDisplayName,
                    canConfigureKeyboard = enabledLatinSubtypes.any { enabledLocale ->
                        enabledLocale.toLanguageTag().equals(langCode, ignoreCase = true) ||
                            langCode.equals(enabledLocale.language, ignoreCase = true)
                    }
                )
            }
            // languages usable with an enabled subtype first
            .sortedWith(
                compareByDescending<HandwritingLanguageItem> { it.canConfigureKeyboard }
                    .thenBy { it.displayName }
            )
        // Status lookup stays on the IO dispatcher; only the state update moves to the main
        // thread.
        val statusMap = HandwritingModelImporter.getInstalledLanguageStatuses(context)
        withContext(Dispatchers.Main) {
            updateLanguageState(sortedList, modelComponentStatus, downloadedLanguages, statusMap, allLanguages, isLoadingList)
        }
    }
}
