/*
 * Shows the app's own update state at the end of a settings row, as a composable RowScope content
 * object. It reads two MutableState holders shared with the caller, so Compose recomposes this
 * content when the caller changes isChecking or latestVersion. It shows a small spinner while a
 * check runs. Otherwise it shows a red dot and a highlighted badge when showBadge is set, then a
 * muted version badge when a latest version is known, and nothing in any other case.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import helium314.keyboard.settings.updates.AppUpdatesManager

class UpdateStatusContent(
    private val showBadge: Boolean,
    private val context: android.content.Context,
    private val isChecking: MutableState<Boolean>,
    private val latestVersion: MutableState<String?>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Branch order matters: while a check runs, the spinner hides the badge even when
        // showBadge is true, and showBadge takes precedence over the version badge.
        when {
            isChecking.value -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp,
                )
            }
            // showBadge is a plain constructor value, not state, so changing it requires a new
            // UpdateStatusContent instance.
            showBadge -> {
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
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.primaryContainer,
                        content = badgeContent,
                    )
                }
            }
            (latestVersion.value != null || AppUpdatesManager.getAppLatestVersion(context) != null) -> {
                // This branch is reached when latestVersion.value holds a version or
                // AppUpdatesManager.getAppLatestVersion(context) returns one, so a version known
                // to AppUpdatesManager shows even while the state is still null.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    content = versionContent,
                )
            }
            else -> { }
        }
    }
}
