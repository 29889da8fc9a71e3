/*
 * Draws the list row for the built-in system sound, with a radio button, a title and description,
 * and a delete button. Tapping the radio button passes the id "system" and the shared selection
 * state to selectPack. The selected flag is fixed when the row is constructed, so the caller must
 * build a new row to show a changed selection.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.leanbitlab.leantype.R

// Row for the built-in system sound at the top of the pack list.
class SoundPackDownloadDialogSystemRow(private val selected: Boolean, private val preferences: SharedPreferences, private val context: Context, private val selectedStyle: MutableState<String>) : @Composable (() -> Unit) {

	@Composable
	public override fun invoke() {
		Row(Modifier
				.fillMaxWidth()
				.padding(8.dp), Arrangement.Start, Alignment.CenterVertically) {
			// The literal id "system" matches the value the list compares selectedStyle against
			// when it builds this row.
			RadioButton(selected = selected, onClick = { selectPack(preferences, context, selectedStyle, "system") })
			Spacer(Modifier.width(8.dp))
			// weight(1f, true) gives the text column all the width left after the radio button,
			// spacer and icon button, which pushes the icon button to the right edge.
			Column(Modifier.weight(1f, true), Arrangement.Top, Alignment.Start) {
				// Bold marks the current choice and follows the constructor flag, not a fresh read
				// of selectedStyle.
				Text(stringResource(R.string.prefs_keypress_sound_style_system), fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, style = MaterialTheme.typography.bodyMedium)
				Text(stringResource(R.string.sound_pack_default_system_desc), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
			}
			// The system sound has nothing to remove, so this button deletes nothing and only
			// shows a toast explaining that.
			IconButton(onClick = { Toast.makeText(context, context.getString(R.string.sound_pack_no_delete), Toast.LENGTH_SHORT).show() }, Modifier.size(36.dp)) { Icon(painterResource(android.R.drawable.ic_menu_delete), contentDescription = null) }
		}
	}
}
