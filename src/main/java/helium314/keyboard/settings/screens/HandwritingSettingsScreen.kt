/*
 * Builds the handwriting settings screen: a vertically scrolling column of cards shown inside
 * SearchSettingsScreen. One piece of state, hasPlugin, is read from HandwritingLoader when the
 * screen first composes and is read again only when the load preference reports a change. That
 * flag picks the status summary under the load entry and decides whether the integration card is
 * shown. The plugin settings card is always shown, whatever the flag.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.handwriting.HandwritingLoader
import helium314.keyboard.settings.SearchSettingsScreen
import helium314.keyboard.settings.preferences.LoadHandwritingPluginPreference
import helium314.keyboard.settings.preferences.PreferenceCategory

@Composable
fun HandwritingSettingsScreen(onClickBack: () -> Unit) {
    val ctx = LocalContext.current
    // remember keeps this value across recompositions, so HandwritingLoader.hasPlugin is not
    // polled on each redraw. A plugin added or removed by other means is not seen until the
    // onChanged callback below runs or the screen leaves composition and is built again.
    var hasPlugin by remember { mutableStateOf(HandwritingLoader.hasPlugin(ctx)) }

    // The settings list is empty, so everything this screen shows comes from the trailing content
    // lambda.
    SearchSettingsScreen(
        onClickBack = onClickBack,
        title = stringResource(R.string.libraries_hub_handwriting_title),
        settings = listOf()
    ) {
        // Remembered so the scroll position survives recomposition, for example when hasPlugin
        // flips and the integration card appears or disappears.
        val scrollState = rememberScrollState()
        
        Column(
            modifier = Modifier
                .verticalScroll(scrollState)
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Plugin Management Section
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainer
                )
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    PreferenceCategory(
                        title = stringResource(R.string.plugin_management_category)
                    )
                    
                    // Assigning hasPlugin in onChanged triggers recomposition. For example, after
                    // a successful load the flag goes from false to true, the summary switches
                    // from the not-installed string to the active string, and the integration card
                    // at the bottom appears.
                    LoadHandwritingPluginPreference(
                        title = stringResource(R.string.handwriting_plugin_title),
                        summary = if (hasPlugin) stringResource(R.string.libraries_status_active)
                            else stringResource(R.string.libraries_status_not_installed),
                        icon = R.drawable.ic_edit,
                        iconColorFilter = false,
                        onChanged = {
                            // re-check whether the plugin is present after loading
                            hasPlugin = HandwritingLoader.hasPlugin(ctx)
                        }
                    )
                }
            }
            
            // Plugin Settings Section
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainer
                )
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // This card holds only its category header, with no preference entries beneath
                    // it.
                    PreferenceCategory(
                        title = stringResource(R.string.plugin_settings)
                    )
                }
            }

            // This card is present only while hasPlugin is true. Because the flag is Compose
            // state, the card is added or removed on the next recomposition after it changes.
            if (hasPlugin) {
                // Integration Settings Section (only when plugin is installed)
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceContainer
                    )
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        PreferenceCategory(
                            title = stringResource(R.string.integration_settings)
                        )
                    }
                }
            }
        }
    }
}
