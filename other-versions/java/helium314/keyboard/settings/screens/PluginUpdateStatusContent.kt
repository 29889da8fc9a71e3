/*
 * Draws a plugin's update indicator inside a settings row, as a composable function object that
 * can be passed wherever a RowScope content lambda is expected. If the status reports an available
 * update, it shows a red dot beside a tappable badge, and tapping the badge opens the plugin's
 * releases page with an ACTION_VIEW intent. If there is no update but a latest version is known,
 * it shows a muted badge. Otherwise it draws nothing.
 */
package helium314.keyboard.settings.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import helium314.keyboard.settings.updates.PluginUpdateStatus

class PluginUpdateStatusContent(
    private val status: PluginUpdateStatus,
    private val context: android.content.Context,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Update availability is checked before latestVersion, so the muted badge appears only
        // when there is no update and a version is known.
        if (status.isUpdateAvailable) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // red dot marking an available update
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(Color(0xFFE53935), CircleShape),
                )
                // This is the only clickable element; the muted badge below has no click handler.
                Surface(
                    modifier = Modifier.clickable {
                        // The intent is started from the context passed to the constructor, and
                        // the URL is read from status.plugin at tap time.
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(status.plugin.releasesPageUrl)),
                        )
                    },
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.primaryContainer,
                    content = updateContent,
                )
            }
        } else if (status.latestVersion != null) {
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
                content = noUpdateContent,
            )
        }
    }
}
