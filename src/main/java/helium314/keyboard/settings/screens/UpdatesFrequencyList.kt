/*
 * Shows a list preference for the given setting with three choices, daily, weekly and monthly,
 * stored as the day counts "1", "7" and "30"; weekly is the default.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import androidx.compose.runtime.Composable
import helium314.keyboard.settings.Setting
import helium314.keyboard.settings.preferences.ListPreference
import com.leanbitlab.leantype.R

class UpdatesFrequencyList(
    private val context: Context
) {
    @Composable
    operator fun invoke(setting: Setting) {
        ListPreference(
            setting = setting,
            items = listOf(
                context.getString(R.string.updates_frequency_daily) to "1",
                context.getString(R.string.updates_frequency_weekly) to "7",
                context.getString(R.string.updates_frequency_monthly) to "30"
            ),
            default = "7"
        )
    }
}
