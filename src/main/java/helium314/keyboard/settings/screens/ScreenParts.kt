package helium314.keyboard.settings.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.leanbitlab.leantype.R

/** A dialog's close button. */
@Composable
fun CloseButton(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(stringResource(R.string.dialog_close)) }
}
