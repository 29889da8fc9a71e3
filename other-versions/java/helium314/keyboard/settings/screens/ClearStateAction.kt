package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

import helium314.keyboard.latin.utils.StorageItem

private class ClearStateAction(
    private val state: MutableState<StorageItem?>,
) : () -> Unit {
    /**
     * Clears the selected item, which dismisses anything shown for it.
     */
    override fun invoke() {
        state.value = null
    }
}
