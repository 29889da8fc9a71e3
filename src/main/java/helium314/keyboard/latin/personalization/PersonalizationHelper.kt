package helium314.keyboard.latin.personalization

import android.content.Context
import helium314.keyboard.latin.dictionary.ExpandableBinaryDictionary

object PersonalizationHelper {
    /** Deletes the user-history dictionary files of every locale. */
    @JvmStatic
    fun removeAllUserHistoryDictionaries(context: Context) {
        // If the directory listing is null, nothing is deleted; the result of each delete is
        // ignored.
        context.filesDir.listFiles()?.filter { it.name.startsWith(ExpandableBinaryDictionary.FILE_PREFIX) }?.forEach { it.delete() }
    }
}
