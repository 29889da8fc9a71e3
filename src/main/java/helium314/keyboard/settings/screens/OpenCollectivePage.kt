/*
 * Function object that, when invoked, opens a fixed Open Collective page through an ACTION_VIEW
 * intent on the given context.
 */
package helium314.keyboard.settings.screens

import android.content.Intent
import android.net.Uri

class OpenCollectivePage(
    private val context: android.content.Context,
) : () -> Unit {
    override fun invoke() =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://opencollective.com/example-project")))
}
