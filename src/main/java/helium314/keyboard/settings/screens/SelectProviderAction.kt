/*
 * A function object that, when invoked, stores its provider in the selection state and replaces
 * any earlier selection.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState

import com.leanbitlab.leantype.gif.ProviderInfo

class SelectProviderAction(
    private val provider: ProviderInfo,
    private val state: MutableState<ProviderInfo?>,
) : () -> Unit {
    override fun invoke() {
        state.value = provider
    }
}
