package helium314.keyboard.settings.screens

import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.leanbitlab.leantype.BuildConfig
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.gif.GifPluginManager
import java.util.Locale

/** A dialog's close button. */
@Composable
fun CloseButton(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(stringResource(R.string.dialog_close)) }
}

/** How a locale is named in the user-dictionary settings: its display name in the user's language. */
fun getLocaleDisplayNameForUserDictSettings(context: Context, locale: Locale): String =
    locale.getDisplayName(context.resources.configuration.locales[0])

/** Whether this is the F-Droid build, whose users get the GIF plugin from F-Droid instead of the store. */
val isLeanTypeFDroidBuild = BuildConfig.FLAVOR.contains("fdroid")

/** Whether the GIF plugin app is installed. */
fun isLeanTypePackageInstalled(context: Context): Boolean = try {
    context.packageManager.getPackageInfo(GifPluginManager.PLUGIN_PACKAGE, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}
