/*
 * Wraps one captured value as a one-argument function that dispatches on classId: 0 passes a
 * String argument to voiceLambda23 along with a launcher, and any other id takes LayoutCoordinates
 * and returns a Rect.
 */
package helium314.keyboard.latin.voice

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates

internal class VoiceSettingsLambda23(
    private val classId: Int,
    private val captured: Any?
) : (Any?) -> Any? {
    override fun invoke(argument: Any?): Any? =
        when (classId) {
            0 -> voiceLambda23(
                captured as ManagedActivityResultLauncher<String, Boolean?>?,
                argument as String
            )
            else -> {
            // Content rect of the text field, positioned relative to the given coordinates
            val manager = captured as TextFieldSelectionManager
            val localLayoutCoordinates = argument as LayoutCoordinates
            val contentRect = manager.getContentRect()
            // Throws IllegalStateException when the manager has no state or its state has no
            // layout coordinates.
            val localCoordinates = checkNotNull(manager.state?.layoutCoordinates)
            if (localCoordinates.isAttached && localLayoutCoordinates.isAttached) {
                // The top-left is read as a position in the field's root coordinates and mapped
                // into the argument's space, while the size stays unchanged.
                Rect(
                    localLayoutCoordinates.localPositionOf(localCoordinates.findRootCoordinates(), contentRect.topLeft),
                    contentRect.size
                )
            } else {
                // If either set of coordinates is detached, the empty rectangle is returned.
                Rect.Zero
            }
        }
        }
}
