package helium314.keyboard.latin.voice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.res.stringResource

/**
 * Reads a string resource inside its own replaceable group.
 */
@Composable
internal fun stringResourceInGroup(groupKey: Int, resourceId: Int): String {
    // Start and end must stay paired around the read, or the composer's group structure becomes
    // unbalanced.
    currentComposer.startReplaceGroup(groupKey)
    val string = stringResource(resourceId)
    currentComposer.endReplaceGroup()
    return string
}
