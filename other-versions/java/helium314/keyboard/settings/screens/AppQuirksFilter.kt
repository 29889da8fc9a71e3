/*
 * Returns the apps that match a search string. When onlyCustomized is on, the result is also
 * limited to apps whose effective quirk reports custom settings or that are detected as web
 * browsers. Both states are read fresh on each call, and the result keeps the original list order.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState
import helium314.keyboard.compat.AppQuirksManager
import helium314.keyboard.compat.BrowserDetector
import java.util.Locale

/**
 * Filters [AppEntry] list by search query and "customized only" toggle
 * (show apps with quirks OR web browsers).
 */
internal class AppQuirksFilter(
    private val apps: MutableState<List<AppEntry>>,
    private val onlyCustomized: MutableState<Boolean>,
) : (String) -> List<AppEntry> {

    override fun invoke(query: String): List<AppEntry> {
        // Trimming and lowercasing with Locale.ROOT makes matching case-insensitive regardless of
        // device locale. For example, "  Mail " becomes "mail".
        val q = query.trim().lowercase(Locale.ROOT)
        // An empty query after trimming matches every entry, so only the customized filter
        // applies.
        return apps.value.filter { entry ->
            val matchesQuery = q.isEmpty()
                    || entry.label.lowercase(Locale.ROOT).contains(q)
                    || entry.packageName.lowercase(Locale.ROOT).contains(q)
            // A null quirk makes the == true test false, so such apps pass only if the filter is
            // off or they are browsers.
            val matchesFilter = !onlyCustomized.value
                    || AppQuirksManager.getEffectiveQuirk(entry.packageName)?.hasCustomSettings() == true
                    || BrowserDetector.isWebBrowser(entry.packageName)
            matchesQuery && matchesFilter
        }
    }
}
