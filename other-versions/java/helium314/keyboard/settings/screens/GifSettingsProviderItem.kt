/*
 * Renders one GIF provider entry: its display name, a status line when it is configured, and then
 * either a manage button or an API key field. The manage button appears only for the provider
 * whose id is "local". The key field appears for providers that declare credential fields, and it
 * reads and writes the caller's MutableState through GifSettingsTextUpdate. Typing therefore only
 * updates that state, and saving it is left to whoever owns it. For some provider ids, a text
 * button opens an external page through the platform URI handler.
 */
package helium314.keyboard.settings.screens

import android.content.Context

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.leanbitlab.leantype.R
import com.leanbitlab.leantype.gif.ProviderInfo

class GifSettingsProviderItem(
    private val info: ProviderInfo,
    private val isActive: Boolean,
    private val isEnabled: Boolean,
    private val context: Context,
    private val state: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            Text(info.displayName, style = MaterialTheme.typography.titleSmall)
            if (info.configured) {
                Spacer(Modifier.height(4.dp))
                // Active is checked before disabled, so an active provider reads "configured •
                // active" even when isEnabled is false. For example, isActive=false and
                // isEnabled=false gives the disabled text.
                val status = if (isActive) {
                    stringResource(R.string.gif_provider_configured) + " \u2022 " +
                        stringResource(R.string.gif_provider_active)
                } else if (!isEnabled) {
                    stringResource(R.string.gif_provider_disabled)
                } else {
                    stringResource(R.string.gif_provider_configured)
                }
                val bodySmall = MaterialTheme.typography.bodySmall
                // Uses the same branch order as the status text, so the color always matches the
                // message shown (primary for active, error for disabled, muted otherwise).
                val color = if (isActive) {
                    MaterialTheme.colorScheme.primary
                } else if (!isEnabled) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
                Text(status, color = color, style = bodySmall)
            }
            // The "local" id is tested first, so a local provider never shows a key field even if
            // it lists credential fields.
            if (info.id == "local") {
                Spacer(Modifier.height(12.dp))
                // Keyed on context, the same action object is reused across recompositions and is
                // rebuilt only when the context changes.
                val onClick = remember(context) { GifSettingsLocalAction(context) }
                Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.gif_local_manage))
                }
            } else if (info.credentialFields.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                val value = state.value
                val modifier = Modifier.fillMaxWidth()
                // Keyed on the state holder, the text field gets a stable callback instead of a
                // new one on every recomposition.
                val onValueChange = remember(state) { GifSettingsTextUpdate(state) }
                OutlinedTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = modifier,
                    label = { Text(stringResource(R.string.gif_api_key)) },
                    singleLine = true
                )
                // LocalUriHandler.current can only be read inside composition, so the handler is
                // captured here and passed to the click action.
                val handler = LocalUriHandler.current
                // Developer pages where provider credentials can be obtained
                val url = when (info.id) {
                    "giphy" -> "https://developers.giphy.com/dashboard/"
                    "klipy" -> "https://developer.klipy.co/"
                    else -> null
                }
                // Ids without a known page yield null and get no link button. Supporting another
                // provider means adding a branch to the when above.
                if (url != null) {
                    Spacer(Modifier.height(4.dp))
                    // Rebuilt only if the handler or url changes, so the button keeps a stable
                    // onClick.
                    val onOpen = remember(handler, url) { GifSettingsOpenUri(handler, url) }
                    TextButton(onClick = onOpen, modifier = Modifier.align(Alignment.End)) {
                        Text(stringResource(R.string.gif_get_api_key))
                    }
                }
            }
        }
    }
}
