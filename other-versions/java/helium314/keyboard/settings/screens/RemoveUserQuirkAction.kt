/*
 * Drops the entry's user quirk, calls persist, then onDone, so the caller is notified only after
 * persisting.
 */
package helium314.keyboard.settings.screens

import helium314.keyboard.compat.AppQuirksManager

private class RemoveUserQuirkAction(
    private val entry: AppEntry,
    private val onDone: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        val pkg = entry.packageName
        AppQuirksManager.userQuirks.remove(pkg)
        AppQuirksManager.persist()
        onDone()
    }
}
