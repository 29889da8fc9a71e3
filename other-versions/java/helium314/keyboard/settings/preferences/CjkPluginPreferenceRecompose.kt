package helium314.keyboard.settings.preferences

import androidx.compose.runtime.Composable

/** Re-runs the preference composable with the arguments it was first called with. */
internal class CjkPluginPreferenceRecompose(
    private val title: String,
    private val summary: String,
    private val iconRes: Int?,
    private val hasInternet: Boolean,
    private val onSuccess: (() -> Unit)?,
) {
    /**
     * Each call passes the same stored arguments again, including a null onSuccess if that was
     * given.
     */
    @Composable
    operator fun invoke() {
        LoadCjkPluginPreference(title, summary, iconRes, hasInternet, onSuccess)
    }
}
