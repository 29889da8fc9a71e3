/*
 * Stores every argument UpdatesScreenContent needs and passes each one on unchanged, composing
 * that content inside a Scaffold. The three MutableState fields hold the very state objects the
 * caller passed, not copies, so any reads or writes through them reach the caller's state.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import helium314.keyboard.settings.Setting
import kotlinx.coroutines.CoroutineScope

class UpdatesSearchScreen(
    private val showAll: Boolean,
    private val query: String,
    private val items: List<*>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val setting: Setting,
    private val otherSetting: Setting,
    private val searchQuery: MutableState<*>,
    private val searchActive: MutableState<*>,
    private val searchResults: MutableState<*>
) {
    @Composable
    fun ColumnScope.Content() {
        // Zero content window insets stop the Scaffold from padding its content for system bars,
        // so any inset handling is left to the surrounding layout.
        Scaffold(
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
            content = {
                UpdatesScreenContent(
                    showAll = showAll,
                    query = query,
                    items = items,
                    context = context,
                    scope = scope,
                    setting = setting,
                    otherSetting = otherSetting,
                    searchQuery = searchQuery,
                    searchActive = searchActive,
                    searchResults = searchResults
                )
            }
        )
    }
}
