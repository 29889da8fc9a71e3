/*
 * A click action that sets the state flag to false, then opens the system app-details settings
 * screen for a fixed package.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.compose.runtime.MutableState

class OpenPluginAppSettingsAction(
    private val context: Context,
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        state.value = false
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.leanbitlab.leantype.gif"))
        // NEW_TASK is needed when the context is not an Activity. Without it, startActivity throws
        // in that case.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
