/*
 * Builds an AppQuirk from an app entry's package name and fourteen state values, stores or drops
 * it in the user quirk map, persists that map, then calls a completion callback.
 */
package helium314.keyboard.settings.screens

import androidx.compose.runtime.MutableState
import helium314.keyboard.compat.AppQuirk
import helium314.keyboard.compat.AppQuirksManager

/** Persists the user-set quirk fields back to [AppQuirksManager]. */
private class SaveQuirkAction(
    private val entry: AppEntry,
    private val onDone: () -> Unit,
    private val setting2: MutableState<Boolean>,
    private val setting3: MutableState<Boolean>,
    private val setting4: MutableState<Int?>,
    private val setting5: MutableState<Boolean>,
    private val setting6: MutableState<Boolean>,
    private val setting7: MutableState<Boolean>,
    private val setting8: MutableState<Boolean>,
    private val setting9: MutableState<Boolean>,
    private val setting10: MutableState<Boolean>,
    private val setting11: MutableState<Int?>,
    private val setting12: MutableState<Boolean>,
    private val setting13: MutableState<Boolean>,
    private val setting14: MutableState<Boolean>,
    private val setting15: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The package name is the map key, so each package holds at most one user quirk and saving
        // again replaces it.
        val pkg = entry.packageName
        // Arguments are positional, so the order setting2 to setting15 must match AppQuirk's
        // parameter order, or values of the same type get silently swapped.
        val q = AppQuirk(
            pkg,
            setting2.value, setting3.value, setting4.value, setting5.value,
            setting6.value, setting7.value, setting8.value, setting9.value,
            setting10.value, setting11.value, setting12.value, setting13.value,
            setting14.value, setting15.value,
        )
        // only quirks that differ from the defaults are kept as user quirks
        if (q.hasCustomSettings()) AppQuirksManager.userQuirks[pkg] = q
        else AppQuirksManager.userQuirks.remove(pkg)
        // Persisting comes after both branches, so a removal is saved as well as a new or changed
        // entry.
        AppQuirksManager.persist()
        // Runs only after persisting returns; if persist throws, the callback is never reached.
        onDone()
    }
}
