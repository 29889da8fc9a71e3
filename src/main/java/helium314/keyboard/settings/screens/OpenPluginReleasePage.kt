/*
 * Function object used as a click action: invoking it opens the releasesPageUrl of the status's
 * plugin with an ACTION_VIEW intent on the supplied context.
 */
package helium314.keyboard.settings.screens

import android.content.Intent
import android.net.Uri
import helium314.keyboard.settings.updates.PluginUpdateStatus

class OpenPluginReleasePage(
    private val status: PluginUpdateStatus,
    private val context: android.content.Context,
) : () -> Unit {
    override fun invoke() =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(status.plugin.releasesPageUrl)))
}
