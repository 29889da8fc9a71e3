/*
 * Callable that marks its app entry as the selected one by writing it into shared state.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

private class AppQuirksEntryClick(
    private val entry: AppEntry,
    private val selected: MutableState<AppEntry?>
) : () -> Unit {
    override fun invoke() {
        selected.value = entry
    }
}
