/*
 * Opens the GIF plugin's main activity by explicit component name, and shows a short unavailable
 * toast if the activity can't be started.
 */
package helium314.keyboard.settings.screens

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.leanbitlab.leantype.R

internal class OpenGifPluginAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent().apply {
            component = ComponentName("com.leanbitlab.leantype.gif", "com.leanbitlab.leantype.gif.MainActivity")
            // NEW_TASK lets the start succeed when context is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            context.startActivity(intent)
        } catch (_: Exception) {
            Toast.makeText(context, R.string.gif_error_unavailable, Toast.LENGTH_SHORT).show()
        }
    }
}
