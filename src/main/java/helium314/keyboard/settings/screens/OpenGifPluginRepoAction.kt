/*
 * A click action that first sets the state flag to false, then opens a fixed web page in a viewer
 * chosen by the system.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

class OpenGifPluginRepoAction(
    private val context: Context,
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        state.value = false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://repo.example/keyboard-addon"))
        // NEW_TASK lets startActivity work when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
