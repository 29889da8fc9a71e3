/*
 * Shows the dialog body once files are picked. It lists the chosen files as small text. When there
 * are languages and one is already selected, it adds a language menu under a small title, and that
 * menu writes the user's pick back into the caller's state.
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
import helium314.keyboard.settings.WithSmallTitle
import com.leanbitlab.leantype.R

/**
 * selectedFiles is shown exactly as given after the heading, so the caller controls its separators
 * and line breaks. selectedLanguage is read here and also handed to the menu for writing, so the
 * pick lives in the caller's state and survives recomposition.
 */
@Composable
private fun SelectedFilesContent(
    selectedFiles: String,
    languages: List<HandwritingLanguageItem>,
    selectedLanguage: MutableState<HandwritingLanguageItem?>,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Selected files:\n$selectedFiles",
            modifier = Modifier.padding(bottom = 12.dp),
            style = MaterialTheme.typography.bodySmall,
        )
        // The value is read once into a local so the null check and the value passed to the menu
        // always agree. A null selection or an empty language list hides the menu entirely,
        // leaving only the file list.
        val current = selectedLanguage.value
        if (languages.isNotEmpty() && current != null) {
            WithSmallTitle(stringResource(R.string.button_select_language)) {
                HandwritingLanguageMenu(
                    languages = languages,
                    selected = current,
                    onSelected = selectedLanguage,
                )
            }
        }
    }
}
