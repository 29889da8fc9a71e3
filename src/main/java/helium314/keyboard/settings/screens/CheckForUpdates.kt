/*
 * Runs one update check and reports the result through two Compose states. updateCheckStatus
 * receives a message, and isCheckingUpdates is set to false on success or error.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.leanbitlab.leantype.R
import helium314.keyboard.settings.updates.AppUpdatesManager

internal suspend fun checkForUpdates(
    context: Context,
    updateCheckStatus: MutableState<String>,
    isCheckingUpdates: MutableState<Boolean>
) {
    try {
        val (hasUpdate, _) = AppUpdatesManager.checkAllUpdates(context)

        updateCheckStatus.value = if (hasUpdate) {
            val version = AppUpdatesManager.getAppLatestVersion(context)
            // A null version still produces the update message, with an empty string as the
            // version.
            context.getString(R.string.updates_update_available, version ?: "")
        } else {
            context.getString(R.string.updates_up_to_date)
        }
    } catch (e: Exception) {
        updateCheckStatus.value = context.getString(R.string.updates_network_error)
    } finally {
        isCheckingUpdates.value = false
    }
}
