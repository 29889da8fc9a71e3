package helium314.keyboard.settings.dialogs

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import helium314.keyboard.settings.DropDownField

/** Drop-down for choosing one of the given handwriting languages, storing the choice in [selected]. */
internal class LanguageDropDownContent(
    private val languages: List<HandwritingLanguageItem>,
    private val selectedItem: HandwritingLanguageItem,
    private val selected: MutableState<HandwritingLanguageItem?>,
) {
    @Composable
    operator fun invoke() {
        // Shows selectedItem as the starting choice and each entry by its display name; picking
        // one replaces selected.value.
        DropDownField(languages,
            selectedItem,
            { selected.value = it }
        ) { Text(it.displayName) }
    }
}
