/*
 * Routes one callback argument by classId. A classId of 0 stores the argument as the selected
 * StorageItem in a MutableState. Any other value adds it as an EditCommand to a
 * RecordingInputConnection, using addEditCommandWithBatch.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.text.input.internal.RecordingInputConnection
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.EditCommand

import helium314.keyboard.latin.utils.StorageItem

private class StorageScreenDispatch(
    private val classId: Int,
    private val target: Any,
) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (classId) {
            0 -> {
                (target as MutableState<StorageItem?>).value = arg as StorageItem
            }

            else -> {
                (target as RecordingInputConnection).addEditCommandWithBatch(arg as EditCommand)
            }
        }
    }
}
