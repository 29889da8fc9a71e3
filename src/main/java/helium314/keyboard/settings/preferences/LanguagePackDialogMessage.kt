/*
 * Turns a message into a composable that shows it inside the language pack dialog's string
 * resource, in the theme's medium body text style.
 */
package helium314.keyboard.settings.preferences

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.leanbitlab.leantype.R

internal fun dialogMessage(message: String): @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.language_pack_dialog_message, message),
        style = MaterialTheme.typography.bodyMedium,
    )
}
