/*
 * Draws one row of the local sound pack list as a clickable card. It looks up the pack by index,
 * compares the pack's id with the shared selected-style state, tints the card when they match, and
 * sends clicks to SoundPackStyleSelectAction. SoundPackItemBody draws the card's contents and gets
 * the same selection and custom-pack state. Rows read currentSelectedStyle.value during
 * composition, so a change to it recomposes them and moves the highlight.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import helium314.keyboard.latin.sound.SoundPackInfo

/**
 * Renders a single local sound pack item, highlighted when it is the selected style.
 */
internal class LocalItemContent(
    private val items: List<SoundPackInfo>,
    private val prefs: SharedPreferences,
    private val context: Context,
    private val currentSelectedStyle: MutableState<String>,
    private val customPacks: MutableState<List<SoundPackInfo>>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        itemIndex: Int
    ) {
        // itemIndex must be a valid index into items, or this lookup throws.
        val item = items[itemIndex]
        val isSelected = currentSelectedStyle.value == item.id
        val cardBackground = if (isSelected) {
            // A selected row uses the primary container colour at 35% opacity, so the highlight
            // stays faint; other rows use the plain surface colour.
            MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f)
        } else {
            MaterialTheme.colorScheme.surface
        }

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .clickable(
                    onClick = remember(prefs, context, item) {
                        SoundPackStyleSelectAction(item, prefs, context, currentSelectedStyle)
                    }
                ),
            shape = RoundedCornerShape(8.dp),
            color = cardBackground
        ) {
            // SoundPackItemBody gets isSelected as well as the state objects themselves, not their
            // current values.
            SoundPackItemBody(isSelected, prefs, context, item, currentSelectedStyle, customPacks)
        }
    }
}
