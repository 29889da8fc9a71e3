package helium314.keyboard.settings

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable

/** A setting: its preference key, title and description, and the row that shows it. */
class Setting(
    context: Context,
    val key: String,
    @StringRes titleRes: Int,
    @StringRes descRes: Int?,
    val content: @Composable (Setting) -> Unit,
) {
    val title = context.getString(titleRes)
    val description = descRes?.let { context.getString(it) }
}
