/*
 * Renders the updates screen's status block: a clickable update-check preference, an optional
 * update button, and the two settings below it. The preference summary is picked from shared
 * state. The caller's checkingState and versionState are read here and also handed to
 * checkForUpdates and goToUpdate, which can change them. Reading their values during composition
 * makes this block recompose whenever those calls update them. The same holds for showExtra, which
 * decides whether otherSetting is drawn.
 */
package helium314.keyboard.settings.screens

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import helium314.keyboard.settings.Setting
import helium314.keyboard.settings.preferences.Preference

import kotlinx.coroutines.CoroutineScope

import com.leanbitlab.leantype.R

/**
 * Status block of the updates screen: the update check preference with its status summary,
 * then the first setting, and the second setting only while showExtra is set.
 */
@Composable
internal fun ColumnScope.UpdatesScreenStatusContent(
    updateAvailable: Boolean,
    latestVersion: String?,
    scope: CoroutineScope,
    context: Context,
    setting: Setting,
    otherSetting: Setting,
    versionState: MutableState<String?>,
    checkingState: MutableState<Boolean>,
    showExtra: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The default summary shows the installed versionName, with orEmpty turning a missing one
        // into an empty string, and the fixed argument "standard". The Int-flags getPackageInfo
        // overload is deprecated on newer Android versions, hence the suppression.
        @Suppress("DEPRECATION")
        var summary = stringResource(R.string.updates_installed_version, context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(), "standard")
        val versionText = versionState.value
        val isChecking = checkingState.value
        // The summary takes the first matching case. An active check shows the checking text, then
        // any stored version message, then the available-update text, and otherwise the installed
        // version. For example, checking true with versionText "x" still shows the checking text.
        if (isChecking) {
            summary = stringResource(R.string.updates_checking)
        } else if (versionText != null) {
            summary = versionText
        } else if (updateAvailable && latestVersion != null) {
            summary = stringResource(R.string.updates_update_available, latestVersion)
        }
        val screenTitle = stringResource(R.string.updates_check_title)
        // The click handler is remembered with scope and context as keys, so the Preference gets a
        // stable callback. Tapping the row starts a check through checkForUpdates with the shared
        // states and false.
        val manualCheckClick = remember(scope, context) {
            { checkForUpdates(scope, context, checkingState, versionState, false) }
        }
        Preference(
            title = screenTitle,
            onClick = manualCheckClick,
            summary = summary,
            icon = R.drawable.ic_settings_updates,
            trailingContent = {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(end = 8.dp)
                ) {
                    // The button depends only on updateAvailable, so it can appear even when
                    // latestVersion is null and the summary shows no new version.
                    if (updateAvailable) {
                        Button(
                            onClick = { goToUpdate(context, checkingState, versionState) },
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                contentColor = MaterialTheme.colorScheme.onPrimary
                            ),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                        ) {
                            Text(
                                text = stringResource(R.string.updates_update_button),
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        )
        // The first setting is always drawn. The second one appears and disappears as showExtra
        // toggles, because its value is read here.
        setting.content(setting)
        if (showExtra.value) otherSetting.content(otherSetting)
    }
}
