/*
 * Draws a settings section with a title, a short summary and a row of five tappable social links,
 * each a tile with an icon and a label that passes its url to openLink when tapped. Colors and
 * text styles come from the current MaterialTheme, so the section follows the app theme.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.leanbitlab.leantype.R

@Composable
internal fun CommunitySection(context: Context) {
    val cs = MaterialTheme.colorScheme
    val typo = MaterialTheme.typography

    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title uses the primary color so it reads as a heading, while the summary below uses
        // onSurfaceVariant as secondary text.
        Text(
            text = stringResource(R.string.updates_community_title),
            color = cs.primary,
            fontWeight = FontWeight.SemiBold,
            style = typo.titleMedium
        )
        // The small 4dp gap keeps the summary grouped with its title, while the larger 14dp gap
        // below separates the text from the icon row.
        Spacer(Modifier.height(4.dp))
        Text(
            text = stringResource(R.string.updates_community_summary),
            color = cs.onSurfaceVariant,
            style = typo.bodyMedium
        )
        Spacer(Modifier.height(14.dp))

        // ── Social icons row — 5 icons distributed evenly via Row + weight ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // icon, label, url
            val socials = listOf(
                Triple(R.drawable.ic_social_web, stringResource(R.string.social_website), "https://examplestudio.example/"),
                Triple(R.drawable.ic_social_telegram, stringResource(R.string.social_telegram), "https://t.me/ExampleStudio"),
                Triple(R.drawable.ic_social_reddit, stringResource(R.string.social_reddit), "https://www.reddit.com/r/ExampleStudio/"),
                Triple(R.drawable.ic_social_x, stringResource(R.string.social_x), "https://x.com/ExampleStudio"),
                Triple(R.drawable.ic_social_youtube, stringResource(R.string.social_youtube), "https://www.youtube.com/@ExampleStudio")
            )
            // Each Triple is destructured as icon, label and url. weight(1f) gives each of the
            // five cells an equal fifth of the row width. Because clickable comes before padding,
            // the 4dp vertical padding is part of the tap area.
            socials.forEach { (icon, label, url) ->
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { openLink(context, url) }
                        .padding(vertical = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A fixed 44dp rounded tile keeps every icon the same size whatever the
                    // drawable, and SocialIconContent fills it with the icon and label.
                    Surface(
                        modifier = Modifier.size(44.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = cs.surfaceContainerHigh
                    ) {
                        SocialIconContent(icon, label)
                    }
                    Spacer(Modifier.height(6.dp))
                    // maxLines = 1 stops long translated labels from wrapping, so every cell keeps
                    // the same height.
                    Text(
                        text = label,
                        color = cs.onSurface,
                        style = typo.labelSmall,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
