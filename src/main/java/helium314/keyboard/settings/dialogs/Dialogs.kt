/*
 * Wraps Material 3 AlertDialog in three forms. PreferenceDialog shows a title and content with a
 * single button. ConfirmationDialog has confirm and cancel buttons with texts supplied by the
 * caller. ThreeButtonAlertDialog adds an optional title, optional scrolling, default labels from
 * Android's ok and cancel strings, and a confirm button that can be tinted. In all three, tapping
 * outside the dialog or pressing back calls onDismissRequest, so the caller decides whether the
 * dialog stays shown.
 */
package helium314.keyboard.settings.dialogs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

/** A dialog for a preference: its title and content, and a confirm button when given (else a close button). */
@Composable
fun PreferenceDialog(
    onDismissRequest: () -> Unit,
    title: String,
    scrollable: Boolean = false,
    confirmButton: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // When scrollable is set, the content is wrapped in a vertically scrolling Box, which handles
    // content taller than the dialog.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(title) },
        text = { Box(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier) { content() } },
        confirmButton = confirmButton ?: {
            // Without a confirm button, the single button shows Android's cancel label and only
            // dismisses the dialog.
            TextButton(onClick = onDismissRequest) { Text(stringResource(android.R.string.cancel)) }
        },
    )
}

/** Asks before an action: confirming calls [onConfirmed], cancelling [onDismissRequest]. */
@Composable
fun ConfirmationDialog(
    onDismissRequest: () -> Unit,
    onConfirmed: () -> Unit,
    title: @Composable () -> Unit,
    content: @Composable () -> Unit,
    confirmButtonText: String,
    cancelButtonText: String,
) {
    // Confirming calls only onConfirmed, so closing the dialog after confirming is up to that
    // callback, unlike ThreeButtonAlertDialog.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = title,
        text = content,
        confirmButton = { TextButton(onClick = onConfirmed) { Text(confirmButtonText) } },
        dismissButton = { TextButton(onClick = onDismissRequest) { Text(cancelButtonText) } },
    )
}

/** An alert with a confirm and a dismiss button; confirming calls [onConfirm] and closes it. */
@Composable
fun ThreeButtonAlertDialog(
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit,
    title: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
    scrollable: Boolean = false,
    confirmButtonText: String = stringResource(android.R.string.ok),
    dismissButtonText: String = stringResource(android.R.string.cancel),
    confirmColor: Color = Color.Unspecified,
) {
    // Confirming runs onConfirm before onDismissRequest. A confirmColor of Color.Unspecified keeps
    // the theme's default button colors, and any other color tints the confirm text.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = title,
        text = { Box(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier) { content() } },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(); onDismissRequest() },
                colors = if (confirmColor == Color.Unspecified) ButtonDefaults.textButtonColors()
                    else ButtonDefaults.textButtonColors(contentColor = confirmColor),
            ) { Text(confirmButtonText) }
        },
        dismissButton = { TextButton(onClick = onDismissRequest) { Text(dismissButtonText) } },
    )
}
