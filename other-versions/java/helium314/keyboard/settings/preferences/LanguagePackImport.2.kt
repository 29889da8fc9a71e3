/*
 * Loads a language pack from uri on the IO dispatcher, then passes its result with the progress
 * and dialog states to finishLanguagePackPreference.
 */
package helium314.keyboard.settings.preferences

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import helium314.keyboard.latin.utils.LanguagePacks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importLanguagePack(
    context: Context,
    uri: Uri,
    progress: MutableState<Float?>,
    showDialog: MutableState<Boolean>,
) {
    // Suspends until loading ends, so finishing resumes back on the caller's context.
    val result = withContext(Dispatchers.IO) { loadLanguagePack(context, uri) }
    finishLanguagePackPreference(context, progress, showDialog, result)
}
