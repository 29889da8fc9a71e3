/*
 * Shows a dialog for handwriting recognition models, with per-language download progress, jobs,
 * errors and status held in string-keyed snapshot maps that this composable owns and passes to
 * helper composables. A launched effect runs handwritingLoadEffect once with the language list and
 * connection state, and the main list is drawn by handwritingMainContent. Model files picked
 * through the system picker open a confirmation dialog where the user chooses a target language
 * before import. A second dialog shows download URLs for a language chosen from the list. All
 * state is remembered, so it lasts across recompositions but is lost when the dialog leaves
 * composition.
 */
package helium314.keyboard.settings.dialogs

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.leanbitlab.leantype.BuildConfig
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.handwriting.HandwritingLoader
import helium314.keyboard.latin.handwriting.HandwritingModelImporter
import helium314.keyboard.latin.handwriting.HandwritingModelUrls
import helium314.keyboard.latin.utils.SubtypeSettings
import helium314.keyboard.latin.utils.locale
import kotlinx.coroutines.Job

@Composable
fun HandwritingModelDownloadDialog(
    onDismissRequest: () -> Unit,
    onImport: (() -> Unit)?
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val coroutineScope = rememberCoroutineScope()
    val searchQuery = remember { mutableStateOf("") }
    // Read once per composition lifetime; any build flavor whose name contains "offline" counts as
    // offline.
    val isOffline = remember { BuildConfig.FLAVOR.contains("offline") }
    // Being snapshot state maps, writes made by the helpers that receive these maps cause the
    // composables reading them to recompose.
    val downloadProgress = remember { mutableStateMapOf<String, Float>() }
    val downloadJobs = remember { mutableStateMapOf<String, Job>() }
    val downloadErrors = remember { mutableStateMapOf<String, String>() }
    val downloadStatus = remember { mutableStateMapOf<String, String>() }
    val languageItems = remember { mutableStateOf(emptyList<HandwritingLanguageItem>()) }
    val isConnected = remember { mutableStateOf(true) }
    val selectedHandwritingImportUris = remember { mutableStateOf<List<Uri>?>(null) }
    val handwritingRecognizer = remember { HandwritingLoader.getRecognizer(context) }
    // GetMultipleContents returns an empty list when the picker is cancelled, so only a non-empty
    // result sets the URIs and opens the confirmation dialog.
    val pickHandwritingModelsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents()
    ) { uris: List<Uri> ->
        if (uris.isNotEmpty()) selectedHandwritingImportUris.value = uris
    }
    // The confirmation dialog exists only while URIs are set; setting them to null removes it
    // along with the values remembered inside this block.
    selectedHandwritingImportUris.value?.let { uris ->
        val summary = remember(uris) { HandwritingModelImporter.getUrisSummary(context, uris) }
        val detectedLanguageTag = remember(uris) { HandwritingModelImporter.detectLanguageTagFromUris(context, uris) }
        val preferredLanguageTags = remember {
            SubtypeSettings.getEnabledSubtypes(true).map { it.locale().toLanguageTag() }
        }
        // Booleans sort false first, so with detected tag "de", enabled subtype "en-US" and items
        // fr, en-US, de, the order is de, en-US, fr, with ties broken by display name.
        val sortedLanguageItems = remember(languageItems.value, detectedLanguageTag) {
            languageItems.value.sortedWith(
                compareBy<HandwritingLanguageItem>(
                    { it.code != detectedLanguageTag },
                    { it.code !in preferredLanguageTags },
                    { it.displayName },
                )
            )
        }
        // prefer the detected language, then a language of an enabled subtype, then the first entry
        val selectedLanguageItem = remember(uris) {
            // Kept in state so the summary content can change the choice; keyed only on uris, so
            // later recompositions with the same files keep the current choice.
            mutableStateOf(
                sortedLanguageItems.firstOrNull {
                    // The canonical key comparison also matches a detected tag that is written
                    // differently from the item code but maps to the same key.
                    it.code == detectedLanguageTag ||
                        HandwritingModelImporter.canonicalTagKey(it.code) ==
                        detectedLanguageTag?.let { tag -> HandwritingModelImporter.canonicalTagKey(tag) }
                } ?: sortedLanguageItems.firstOrNull { it.code in preferredLanguageTags }
                ?: sortedLanguageItems.firstOrNull()
            )
        }
        val importButton = stringResource(R.string.load_gesture_library_button_load)
        val cancelButton = stringResource(android.R.string.cancel)
        // Cancelling only clears the picked URIs, which hides this dialog and leaves the main
        // dialog open.
        val onDismissConfirmDialog = { selectedHandwritingImportUris.value = null }
        // The callback gets the shared status and progress maps and the URI state along with the
        // chosen language, so the import can update them.
        val onConfirmImport = {
            handwritingImportCallback(
                coroutineScope,
                selectedLanguageItem,
                context,
                uris,
                downloadStatus,
                downloadProgress,
                onImport,
                selectedHandwritingImportUris,
            )
        }
        ThreeButtonAlertDialog(
            onDismissRequest = onDismissConfirmDialog,
            onConfirmed = onConfirmImport,
            title = { Text("Import Selected Models") },
            content = { handwritingSummaryContent(summary, sortedLanguageItems, selectedLanguageItem) },
            neutralButtonEnabled = true,
            confirmButtonText = importButton,
            cancelButtonText = cancelButton,
        )
    }
    // The Unit key makes this run once when the dialog enters composition; the effect is cancelled
    // when the dialog leaves.
    LaunchedEffect(Unit) {
        handwritingLoadEffect(
            configuration,
            context,
            downloadStatus,
            downloadProgress,
            languageItems,
            isConnected,
        )
    }
    // Set through onPreviewDownload from the main list; the preview dialog shows while it holds an
    // item and closes when reset to null.
    val previewDownloadLanguage = remember { mutableStateOf<HandwritingLanguageItem?>(null) }
    previewDownloadLanguage.value?.let { item ->
        val urls = HandwritingModelUrls.getDownloadUrls(item.code)
        val onDismiss = { previewDownloadLanguage.value = null }
        PreferenceDialog(
            onDismissRequest = onDismiss,
            title = "Download ${item.displayName}",
        ) {
            handwritingDownloadContent(context, urls)
        }
    }
    // The main dialog is always composed; the confirmation and preview dialogs above are added on
    // top of it only while their state is non-null.
    PreferenceDialog(
        onDismissRequest = onDismissRequest,
        title = stringResource(R.string.handwriting_models_title),
        scrollable = false,
    ) {
        handwritingMainContent(
            downloadStatus = downloadStatus,
            downloadProgress = downloadProgress,
            coroutineScope = coroutineScope,
            context = context,
            recognizer = handwritingRecognizer,
            onImport = onImport,
            isOffline = isOffline,
            launcher = pickHandwritingModelsLauncher,
            searchQuery = searchQuery,
            isConnected = isConnected,
            languageItems = languageItems,
            downloadJobs = downloadJobs,
            downloadErrors = downloadErrors,
            onPreviewDownload = { item ->
                previewDownloadLanguage.value = item
            },
            previewDownloadLanguage = previewDownloadLanguage,
        )
    }
}
