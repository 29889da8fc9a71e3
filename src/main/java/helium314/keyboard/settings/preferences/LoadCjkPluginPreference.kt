/*
 * Fetches the remote CJK plugin version on click and then downloads the matching APK into the
 * cache directory, showing progress in the preference description. isChecking and isDownloading
 * together gate clicks, so only one fetch-then-download sequence runs at a time. The download runs
 * on the IO dispatcher. Its result, the remembered states and onSuccess are then handed to
 * finishCjkPluginDownload on the main thread.
 */
package helium314.keyboard.settings.preferences

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import com.leanbitlab.leantype.BuildConfig
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.cjk.CjkPluginLoader
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "LoadCjkPluginPreference"

@Composable
fun LoadCjkPluginPreference(
    title: String,
    onSuccess: () -> Unit,
) {
    if (BuildConfig.DEBUG) Log.d(TAG, "LoadCjkPluginPreference: Composable recomposed")
    val scope = rememberCoroutineScope()

    // These states are remembered so they survive recomposition; showDialog is only passed on to
    // finishCjkPluginDownload here.
    val isChecking = remember { mutableStateOf(false) }
    val remoteVersion = remember { mutableStateOf("") }
    val isDownloading = remember { mutableStateOf(false) }
    val downloadProgress = remember { mutableFloatStateOf(0f) }
    val showDialog = remember { mutableStateOf(false) }
    val ctx: Context = androidx.compose.ui.platform.LocalContext.current

    // downloads the plugin apk for the current remote version into the cache dir, then reports back on the main thread
    fun startDownload() {
        isDownloading.value = true
        scope.launch(Dispatchers.IO) {
            // The file name is fixed, so a leftover file from an earlier attempt is deleted first.
            val file = File(ctx.cacheDir, "cjk_plugin_download.apk")
            if (file.exists()) {
                file.delete()
            }
            val success = CjkPluginLoader.downloadPluginApk(ctx, remoteVersion.value, file) { progress ->
                downloadProgress.floatValue = progress
            }
            // State updates, the import and onSuccess run on the main thread, not the IO dispatcher.
            withContext(Dispatchers.Main) {
                // Only a failed download's file is removed; on success it is kept for
                // finishCjkPluginDownload.
                if (!success && file.exists()) {
                    file.delete()
                }
                finishCjkPluginDownload(success, ctx, file, onSuccess, scope, isDownloading, downloadProgress, showDialog)
            }
        }
    }

    Preference(
        name = title,
        onClick = {
            if (BuildConfig.DEBUG) Log.d(TAG, "LoadCjkPluginPreference clicked for title: $title")
            if (!isChecking.value && !isDownloading.value) {
                // Set before launching so further clicks are ignored while the remote version is
                // still being fetched; a running download ignores them too.
                isChecking.value = true
                if (BuildConfig.DEBUG) Log.d(TAG, "fetchRemoteVersion start")
                scope.launch {
                    val version = CjkPluginLoader.fetchRemoteVersion(ctx)

                    remoteVersion.value = version
                    if (BuildConfig.DEBUG) Log.d(TAG, "downloadPluginApk version to download $version")
                    // isChecking is cleared before startDownload sets isDownloading, with no
                    // suspension point between them, so no click can start a second sequence in
                    // that gap.
                    isChecking.value = false
                    startDownload()
                }
            }
        },
        description = if (isDownloading.value) {
            // Each progress write to downloadProgress recomposes this line, which appends the
            // progress formatted by toPercentageDigit.
            stringResource(R.string.settings_description_download) + downloadProgress.floatValue.toPercentageDigit()
        } else {
            stringResource(R.string.settings_description_download)
        },
    )
}
