/*
 * Draws the dialog body with the file name on top and a language dropdown below it. The dropdown
 * appears only when the list is non-empty and a language is selected. Picking an entry writes it
 * into the shared MutableState. That write recomposes this content, so the new choice becomes the
 * preselected value.
 */
package helium314.keyboard.settings.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.leanbitlab.leantype.R
import helium314.keyboard.settings.WithSmallTitle

class TranslationModelDownloadDialogLambda6(
    private val fileName: String,
    private val languages: List<TranslationLanguageItem>,
    private val selected: MutableState<TranslationLanguageItem?>
) {
    @Composable
    operator fun invoke() {
        // Despite its name, color holds the theme's typography and is used only for the bodyMedium
        // text style.
        val color = MaterialTheme.typography
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 2.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "File: $fileName",
                modifier = Modifier.padding(bottom = 12.dp),
                style = color.bodyMedium
            )
            // Reading selected.value during composition makes this content recompose whenever the
            // selection changes.
            val selectedLang = selected.value
            // With an empty list or a null selection, only the file name is shown. Nothing in this
            // content picks a first selection itself.
            if (languages.isNotEmpty() && selectedLang != null) {
                WithSmallTitle(stringResource(id = R.string.button_select_language)) {
                    // Each entry is labelled by its displayName, and the menu height is set to
                    // wrap its items.
                    DropDownField(
                        items = languages,
                        preselected = selectedLang,
                        onSelected = { selected.value = it },
                        itemDisplayText = { it.displayName },
                        wrapMenuHeight = true
                    )
                }
            }
        }
    }
}
