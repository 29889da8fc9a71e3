/*
 * Renders the deletion confirmation text for one storage item. It fills the string resource with
 * the caller's message, the item's name and the item's byte size formatted for display.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.text.format.Formatter

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.utils.StorageItem

private class DeleteConfirmMessage(
    private val message: String,
    private val item: StorageItem,
    private val context: Context,
) {
    @Composable
    operator fun invoke() {
        val description = message
        val itemName = item.name
        // formatFileSize turns the raw byte count into a short, locale-aware size string with a
        // unit.
        val itemSize = Formatter.formatFileSize(context, item.sizeBytes)
        Text(stringResource(R.string.storage_delete_confirm_message, description, itemName, itemSize))
    }
}
