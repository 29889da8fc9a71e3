/*
 * Shows a full-screen editor in which the user edits all text expander shortcuts as one block of
 * plain text. Stored shortcuts are loaded, sorted and formatted into the text field, and
 * `savedText` keeps that text so unsaved edits can be detected on close. Save parses the text
 * against the stored shortcuts and shows any warnings and a confirmation dialog listing added,
 * replaced and removed shortcuts. Confirming writes the map as JSON to preferences, keeps the old
 * map as a backup, clears the `TextExpanderUtils` cache and reloads. Restore swaps the current and
 * backup data, and `onClose` receives whether anything was saved or restored during this session.
 */
package helium314.keyboard.settings.screens

import android.widget.Toast

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.add
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.edit

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.utils.TextExpanderEntryFormatter
import helium314.keyboard.latin.utils.TextExpanderText
import helium314.keyboard.latin.utils.TextExpanderUtils
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.dialogs.ThreeButtonAlertDialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * `onClose` gets the `changed` flag, which is true once a save or restore has been confirmed in
 * this editor, even if later edits were discarded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TextExpanderTextEditor(onClose: (Boolean) -> Unit) {
    val ctx = LocalContext.current
    val prefs = ctx.prefs()
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()

    // shortcuts in the user's sort order, one entry after another, ending with a line break if not empty
    fun formatSorted(shortcuts: Map<String, TextExpanderUtils.ShortcutEntry>): String {
        // `associate` builds an insertion-ordered map, so the sorted order of entries survives
        // into the join below.
        val sortedShortcuts = sortShortcuts(shortcuts, readShortcutSortOrder(ctx)).associate { it.key to it.value }
        // Each entry is turned into text by `TextExpanderEntryFormatter` and joined with no
        // separator, then trailing line breaks are trimmed. For example, "a\n\n" becomes "a" and
        // then "a\n", and an empty map yields an empty string.
        val formatted = sortedShortcuts.entries.joinToString(separator = "", transform = TextExpanderEntryFormatter()).trimEnd('\n')
        return if (formatted.isEmpty()) formatted else formatted + "\n"
    }

    // Current shortcut set and its formatted text; reset when the editor is opened.
    var shortcuts by remember { mutableStateOf(TextExpanderUtils.getShortcuts(ctx)) }
    // `savedText` is the baseline that `close()` compares against, so it must always match what is
    // stored after a load, save or restore.
    var savedText by remember { mutableStateOf(formatSorted(shortcuts)) }
    // The `State` object itself is kept so that `ImportTextFileCallback` can replace the editor
    // content directly; `text` delegates to the same state.
    val textState = remember { mutableStateOf(TextFieldValue(savedText)) }
    var text by textState

    // Set only by a confirmed save or restore and never reset, so it reports to `onClose` any
    // change made during the session.
    var changed by remember { mutableStateOf(false) }
    // Controls whether the restore button is shown; it is rechecked in `reload()` because a save
    // can create the backup key.
    var hasPrevious by remember { mutableStateOf(prefs.contains("pref_text_expander_data_previous")) }
    // When not null, this holds the warnings dialog content; an empty list is stored as null so no
    // dialog appears.
    var pendingWarnings by remember { mutableStateOf<List<String>?>(null) }
    // When not null, the confirmation dialog is shown; it holds the parse result and its diff as
    // computed at the moment Save was clicked.
    var pendingResult by remember { mutableStateOf<Pair<TextExpanderText.Result, TextExpanderText.Diff>?>(null) }
    var confirmDiscard by remember { mutableStateOf(false) }
    var confirmRestore by remember { mutableStateOf(false) }

    // Import only replaces the editor text; it is saved only through the Save button.
    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument(), ImportTextFileCallback(ctx, textState))
    // `CreateDocument` takes the suggested file name given to `launch` and returns the chosen URI.
    val fileExportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        try {
            // This writes the current editor text, including unsaved edits, not the stored data.
            // If `openOutputStream` returns null, nothing is written and no message is shown.
            ctx.contentResolver.openOutputStream(uri)?.use { it.write(text.text.toByteArray()) }
        } catch (_: Throwable) {
            // Any failure while opening or writing the file only shows a toast, and the editor
            // keeps its state.
            Toast.makeText(ctx, R.string.text_expander_file_error, Toast.LENGTH_SHORT).show()
        }
    }

    // Rereads preferences after a save or restore, so the editor shows the normalised stored form
    // and `text` equals `savedText` again. The new `TextFieldValue` uses the default selection,
    // which moves the cursor to the start.
    fun reload() {
        shortcuts = TextExpanderUtils.getShortcuts(ctx)
        savedText = formatSorted(shortcuts)
        text = TextFieldValue(savedText)
        hasPrevious = prefs.contains("pref_text_expander_data_previous")
    }

    // Reached from both the back arrow and dialog dismissal, so any path out of the editor asks
    // before dropping unsaved text.
    fun close() {
        if (text.text != savedText) {
            confirmDiscard = true
        } else {
            onClose(changed)
        }
    }
    // Dismissing through the system back action goes through `close()`. Because the window does
    // not fit system windows, the `Scaffold` insets below (safe drawing plus IME) keep the text
    // clear of the bars and keyboard.
    Dialog(::close, properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        Scaffold(
            topBar = {
                TopAppBar(
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
                    title = { Text(stringResource(R.string.settings_screen_text_expander)) },
                    navigationIcon = { IconButton(onClick = ::close) { Icon(painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back)) } },
                    actions = {
                        TooltipIconButton(
                            icon = painterResource(R.drawable.ic_text_expander_help),
                            contentDescription = stringResource(R.string.text_expander_syntax_button_description),
                            onClick = { showHelpDialog(ctx) }
                        )
                        TooltipIconButton(
                            icon = painterResource(R.drawable.ic_text_expander_sort),
                            contentDescription = stringResource(R.string.shortcut_sort_button_description),
                            onClick = {
                                val res = TextExpanderText.parse(text.text, TextExpanderUtils.getShortcuts(ctx), null)?.first
                                if (res != null) {
                                    // Only the parsed map is reformatted in the sort order and the
                                    // selection is kept; if the text cannot be parsed, the button
                                    // does nothing.
                                    text = TextFieldValue(formatSorted(res.shortcuts), text.selection)
                                }
                            }
                        )
                        TooltipIconButton(
                            icon = painterResource(R.drawable.ic_download),
                            contentDescription = stringResource(R.string.text_expander_export_button_description),
                            onClick = { // allow exporting even if currently syntax errors; the text may have previously been saved
                                val fileName = "leantype_shortcuts_${SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())}.txt"
                                fileExportLauncher.launch(fileName)
                            }
                        )
                        TooltipIconButton(
                            icon = painterResource(R.drawable.ic_text_expander_import),
                            contentDescription = stringResource(R.string.import_file),
                            onClick = {
                                fileLauncher.launch(arrayOf("text/plain"))
                            }
                        )
                        if (hasPrevious)
                            TooltipIconButton(
                                icon = painterResource(R.drawable.ic_settings_backup_restore),
                                contentDescription = stringResource(R.string.text_expander_restore_previous),
                                onClick = { confirmRestore = true }
                            )
                        TextButton({
                            // Parsed against the stored shortcuts, read fresh here; a null result
                            // means the text can't be parsed, so nothing is saved and no
                            // confirmation is shown. Problems that still leave a result are listed in
                            // the warnings dialog.
                            val parsed = TextExpanderText.parse(text.text, TextExpanderUtils.getShortcuts(ctx), null)
                            // `first` is the parse result and `second` is the list of warnings.
                            val res = parsed?.first
                            if (res == null) {
                                // Unparseable text produces only a toast, and neither dialog
                                // opens.
                                Toast.makeText(ctx, R.string.text_expander_error_invalid_text, Toast.LENGTH_SHORT).show()
                                return@TextButton
                            }
                            // Warnings and the confirmation are set in the same click, so both
                            // dialogs can be open at once.
                            pendingWarnings = parsed.second.ifEmpty { null }
                            // The diff is captured now, so later edits to the text do not change
                            // what the confirmation lists.
                            pendingResult = res to res.diff
                        }) { Text(stringResource(R.string.save), fontWeight = FontWeight.Bold) }
                    },
                )
            },
            contentWindowInsets = WindowInsets.safeDrawing.add(WindowInsets.ime),
        ) { innerPadding ->
            BasicTextField(
                value = text,
                onValueChange = { text = it },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.None,
                ),
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                modifier = Modifier
                    .padding(innerPadding)
                    .padding(5.dp)
                    .fillMaxSize()
                    .verticalScroll(scrollState)
            )
        }
    }
    // problems found in the text
    pendingWarnings?.let { warnings ->
        ThreeButtonAlertDialog(
            onDismissRequest = { pendingWarnings = null },
            onConfirm = { },
            title = { Text(stringResource(R.string.text_expander_error_invalid_text)) },
            content = { Text(warnings.joinToString(separator = "\n")) },
            scrollable = true,
        )
    }

    // confirm saving, showing which shortcuts change
    pendingResult?.let { (res, diff) ->
        val saveMessage = stringResource(R.string.save)
        // The confirmation dialog with Save and Cancel buttons; Cancel and dismissal only clear
        // `pendingResult`.
        val cancelMessage = stringResource(android.R.string.cancel)
        ThreeButtonAlertDialog(
            onDismissRequest = { pendingResult = null },
            onConfirm = {
                val json = JSONObject(mapOf("shortcuts" to res.shortcuts)).toString()
                prefs.edit {
                    // The saved map is written even when the diff is empty, for example after a
                    // change that only affects formatting.
                    putString("pref_text_expander_data", json)
                    // The comparison is with `shortcuts`, the map loaded at open or at the last
                    // reload. If the user only changed whitespace, the maps are equal and the
                    // existing backup is kept.
                    if (shortcuts != res.shortcuts)
                        // only save backup when the map changed, otherwise formatting changes could delete the backup of previous previous by accident
                        putString("pref_text_expander_data_previous", JSONObject(mapOf("shortcuts" to shortcuts)).toString())
                }
                TextExpanderUtils.clearCache()
                changed = true
                reload() // to update changes like whitespace/format/order
            },
            title = {
                Text(stringResource(R.string.advanced_settings_confirm_changes_title, stringResource(R.string.settings_screen_text_expander)))
            },
            content = {
                val listToText = { title: String, list: List<String> ->
                    val truncated = if (list.count() > 30) list.take(25) + " + ${list.count() - 25} " else list
                    "$title (${list.size}): ${truncated.joinToString { it }}"
                }

                val addedMessage = stringResource(R.string.text_expander_shortcuts_added)
                val replacedMessage = stringResource(R.string.text_expander_shortcuts_replaced)
                val removedMessage = stringResource(R.string.text_expander_shortcuts_deleted)
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(
                        space = 6.dp,
                        alignment = Alignment.CenterVertically
                    )
                ) {
                    // When all three lists are empty, a no-changes message is shown, but
                    // confirming still saves.
                    if (diff.removed.isEmpty() && diff.replaced.isEmpty() && diff.added.isEmpty())
                        Text(stringResource(R.string.text_expander_no_changes_to_save))
                    // `listToText` shows at most 30 names. With 40 added shortcuts, the header
                    // shows 40, followed by the first 25 names and " + 15 ", while lists of 26 to
                    // 30 are shown in full.
                    if (diff.added.isNotEmpty())
                        Text(listToText(addedMessage, diff.added))
                    if (diff.replaced.isNotEmpty())
                        Text(listToText(replacedMessage, diff.replaced))
                    if (diff.removed.isNotEmpty())
                        Text(listToText(removedMessage, diff.removed))
                }
            },
            scrollable = true,
            confirmButtonText = saveMessage,
            dismissButtonText = cancelMessage,
        )
    }
    // Restore swaps the current and backup data, so confirming it twice returns to the original
    // state.
    if (confirmRestore) {
        ThreeButtonAlertDialog(
            onDismissRequest = { confirmRestore = false },
            onConfirm = {
                val data = prefs.getString("pref_text_expander_data", null) ?: "{}"
                val previous = prefs.getString("pref_text_expander_data_previous", null) ?: "{}"
                prefs.edit(commit = true) {
                    // A missing key is written as "{}". `commit = true` writes synchronously, so
                    // `clearCache()` and `reload()` read the swapped values.
                    putString("pref_text_expander_data", previous)
                    putString("pref_text_expander_data_previous", data)
                }
                TextExpanderUtils.clearCache()
                changed = true
                reload()
            },
            content = { Text(stringResource(R.string.text_expander_restore_previous)) },
            confirmButtonText = stringResource(R.string.text_expander_restore_previous),
            dismissButtonText = stringResource(android.R.string.cancel),
        )
    }

    // Unsaved changes.
    if (confirmDiscard)
        // Discarding closes without saving the editor text but still passes `changed`, so earlier
        // saves in this session are reported.
        ThreeButtonAlertDialog(
            onDismissRequest = { confirmDiscard = false },
            onConfirm = { onClose(changed) },
            content = { Text(stringResource(R.string.text_expander_discard)) },
            confirmButtonText = stringResource(R.string.text_expander_discard),
            dismissButtonText = stringResource(android.R.string.cancel),
            confirmColor = MaterialTheme.colorScheme.error
        )
}
