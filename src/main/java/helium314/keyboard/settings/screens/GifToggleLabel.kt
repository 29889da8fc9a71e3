/*
 * Supplies the content of a provider's toggle button, showing the disable label when the provider
 * is enabled and the enable label otherwise.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.leanbitlab.leantype.R

internal class GifToggleLabel(
    private val enabled: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(stringResource(if (enabled) R.string.gif_disable else R.string.gif_enable))
    }
}
