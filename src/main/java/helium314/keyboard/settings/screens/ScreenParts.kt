package helium314.keyboard.settings.screens

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.leanbitlab.leantype.R
import java.util.Locale

/** A dialog's close button. */
@Composable
fun CloseButton(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(stringResource(R.string.dialog_close)) }
}

/** How a locale is named in the user-dictionary settings: its display name in the user's language. */
fun getLocaleDisplayNameForUserDictSettings(context: Context, locale: Locale): String =
    locale.getDisplayName(context.resources.configuration.locales[0])
