/*
 * Shows a DropDownField over list, with item as its second argument, and renders each entry by
 * displayName. The selection callback stores the chosen entry in selectedState and is remembered
 * per state object, so recompositions reuse it.
 */
package helium314.keyboard.settings.dialogs

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import helium314.keyboard.settings.DropDownField

@Suppress("LambdaClassName")
class TranslationModelDownloadDialogLambda9(
    private val list: List<TranslationLanguageItem>,
    private val item: TranslationLanguageItem,
    private val selectedState: MutableState<TranslationLanguageItem>,
) {
    @Composable
    operator fun invoke() {
        val onSelected = remember(selectedState) {
            { selected: TranslationLanguageItem -> selectedState.value = selected }
        }
        DropDownField(list, item, onSelected) {
            Text(it.displayName)
        }
    }
}
