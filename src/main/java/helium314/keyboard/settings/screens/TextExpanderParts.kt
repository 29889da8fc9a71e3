/*
 * Helpers for the text-expander shortcut editor. A stored preference picks the sort order, and
 * sortShortcuts applies that order to the shortcut map. TooltipIconButton and showHelpDialog are
 * standalone UI pieces for the same screen, with no state shared between them.
 */
package helium314.keyboard.settings.screens

import android.app.AlertDialog
import android.content.Context
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.utils.TextExpanderUtils
import helium314.keyboard.latin.utils.prefs

/** How the shortcut editor orders the shortcuts: by name, or as they were added. */
enum class ShortcutSortOrder { ALPHABETICAL, AS_ADDED }

/**
 * Only the exact stored value "as_added" gives AS_ADDED. A missing key, a null value or any other
 * string falls back to ALPHABETICAL.
 */
fun readShortcutSortOrder(context: Context): ShortcutSortOrder =
    if (context.prefs().getString("pref_text_expander_sort_order", null) == "as_added") ShortcutSortOrder.AS_ADDED
    else ShortcutSortOrder.ALPHABETICAL

fun sortShortcuts(
    shortcuts: Map<String, TextExpanderUtils.ShortcutEntry>,
    order: ShortcutSortOrder,
): List<Map.Entry<String, TextExpanderUtils.ShortcutEntry>> = when (order) {
    // The case-insensitive comparator puts "apple" before "Banana". Because sortedWith is stable,
    // keys that are equal ignoring case, such as "Btw" and "btw", keep their map order.
    ShortcutSortOrder.ALPHABETICAL -> shortcuts.entries.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.key })
    // The map's own iteration order is returned unchanged. This is the order of adding only when
    // the map keeps insertion order, as a LinkedHashMap does.
    ShortcutSortOrder.AS_ADDED -> shortcuts.entries.toList()
}

/** An icon button whose description shows as a tooltip on long press. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TooltipIconButton(icon: Painter, contentDescription: String, onClick: () -> Unit) {
    // The same string serves as the icon's accessibility description and as the tooltip text.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
        tooltip = { PlainTooltip { Text(contentDescription) } },
        state = rememberTooltipState(),
    ) {
        IconButton(onClick = onClick) { Icon(icon, contentDescription) }
    }
}

/** Explains the editor's text form. */
fun showHelpDialog(context: Context) {
    // A positive button with a null listener still shows OK, and tapping it only dismisses the
    // dialog.
    AlertDialog.Builder(context)
        .setTitle(R.string.text_expander_syntax_title)
        .setMessage(R.string.text_expander_syntax_help)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
