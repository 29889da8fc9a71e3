/*
 * Places the action controls for one provider in a FlowRow, which wraps them onto further lines
 * when they do not fit the width. The controls are spaced 8dp apart horizontally and 4dp
 * vertically. Every constructor value is forwarded unchanged and in the same order to
 * GifSettingsProviderActions, which is invoked with the FlowRow's scope. Any change to that
 * class's parameter list must be mirrored in this constructor and in the call below.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.leanbitlab.leantype.gif.ProviderInfo

import helium314.keyboard.latin.gif.GifPluginManager

import kotlinx.coroutines.CoroutineScope

class GifSettingsProviderRow(
    private val info: ProviderInfo,
    private val scope: CoroutineScope,
    private val manager: GifPluginManager,
    private val preferences: SharedPreferences,
    private val prefKey: String?,
    private val context: Context,
    private val catalog: MutableState<*>,
    private val isActive: Boolean,
    private val activeId: String?,
    private val category: MutableState<*>,
    private val credential: String?,
    private val message: MutableState<String?>,
    private val pendingId: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val expanded: MutableState<Boolean>
) {
    /**
     * FlowRow belongs to ExperimentalLayoutApi, so the opt-in is required for this call to
     * compile.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke() {
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            GifSettingsProviderActions(
                info, scope, manager, preferences, prefKey, context, catalog, isActive, activeId,
                category, credential, message, pendingId, busy, expanded
            )(this)
        }
    }
}
