/*
 * Offers settings rows that download a plugin apk, and the two public composables hand the
 * handwriting loader or the OCR loader to a shared row. Tapping the row starts a coroutine that
 * fetches the remote version tag, then downloads on the IO dispatcher while reporting progress
 * into Compose state. Afterwards it resets that state and calls the change callback. While a
 * download runs, the description shows its progress as a percentage and further taps are ignored.
 */
package helium314.keyboard.settings.preferences

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.handwriting.HandwritingLoader
import helium314.keyboard.latin.ocr.OcrPluginLoader
import helium314.keyboard.latin.utils.ApkPluginLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Loads the handwriting plugin from its latest release, then calls [onChanged]. */
@Composable
fun LoadHandwritingPluginPreference(
    title: String,
    summary: String,
    @DrawableRes icon: Int,
    iconColorFilter: Boolean,
    onChanged: () -> Unit,
) = LoadPluginPreference(HandwritingLoader, title, summary, icon, onChanged)

/** Loads the OCR plugin from its latest release, then calls [onPluginChanged]. */
@Composable
fun LoadOcrPluginPreference(
    title: String,
    summary: String,
    @DrawableRes icon: Int,
    iconColorFilter: Boolean,
    onPluginChanged: () -> Unit,
) = LoadPluginPreference(OcrPluginLoader, title, summary, icon, onPluginChanged)

// as LoadCjkPluginPreference: fetch the release tag, download the apk with progress, report back on the main thread
@Composable
private fun LoadPluginPreference(
    loader: ApkPluginLoader,
    title: String,
    summary: String,
    @DrawableRes icon: Int,
    onChanged: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // This flag keeps a second download from starting while one is running. Because it is held in
    // remember, it resets if the row leaves composition.
    val isLoading = remember { mutableStateOf(false) }
    val progress = remember { mutableFloatStateOf(0f) }
    Preference(
        name = title,
        onClick = {
            if (!isLoading.value) {
                isLoading.value = true
                // The scope comes from rememberCoroutineScope, so the coroutine is cancelled when
                // this row leaves composition.
                scope.launch {
                    val tag = loader.fetchRemoteVersion()
                    withContext(Dispatchers.IO) {
                        // Progress arrives from the IO thread and is written into float state,
                        // which Compose picks up. A value of 0.42, for example, shows as " 42%".
                        loader.downloadPlugin(ctx, tag) { progress.floatValue = it }
                    }
                    // This runs on the scope's dispatcher again once withContext returns, so the
                    // state reset and onChanged happen back on the main thread.
                    isLoading.value = false
                    progress.floatValue = 0f
                    onChanged()
                }
            }
        },
        description = if (isLoading.value) ctx.getString(R.string.settings_description_download) + progress.floatValue.toPercentageDigit()
            else summary,
        icon = icon,
    )
}
