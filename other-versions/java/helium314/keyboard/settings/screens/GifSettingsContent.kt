/*
 * Renders the GIF plugin section of settings as a column of full-width buttons chosen by the
 * plugin state read from pluginState. When the plugin is not installed, only an install button
 * shows. Otherwise a remove button always shows, preceded by a connect button unless the manager
 * is connected or connecting. Reading pluginState.value inside the composable makes the column
 * recompose whenever that state changes.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.gif.GifPluginManager

/**
 * showDialog and context are only handed on to the install and remove actions; this class never
 * reads showDialog itself.
 */
private class GifSettingsContent(
    private val showDialog: MutableState<Boolean>,
    private val context: Context,
    private val manager: GifPluginManager,
    private val pluginState: State<GifPluginManager.State>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // NOT_INSTALLED is checked first, so connect and remove never appear for a missing
            // plugin.
            if (pluginState.value == GifPluginManager.State.NOT_INSTALLED) {
                Button(
                    onClick = InstallGifPluginAction(context, showDialog),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(stringResource(R.string.gif_install_plugin))
                }
            } else {
                // Connect is hidden during CONNECTED and CONNECTING, so no new attempt can be
                // started from here while one is active or pending.
                if (pluginState.value != GifPluginManager.State.CONNECTED && pluginState.value != GifPluginManager.State.CONNECTING) {
                    Button(
                        onClick = ConnectGifPluginAction(0, manager),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(stringResource(R.string.gif_connect))
                    }
                }
                // Remove is drawn with the theme's error and onError colors, unlike the other
                // buttons.
                Button(
                    onClick = RemoveGifPluginAction(context, showDialog),
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error,
                        contentColor = MaterialTheme.colorScheme.onError
                    )
                ) {
                    Text(stringResource(R.string.gif_uninstall_plugin))
                }
            }
        }
    }
}
