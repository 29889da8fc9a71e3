/*
 * Builds the app list for a settings screen from launchable packages, then from user-quirk
 * packages and two fixed ones, sorts it by lowercase label, and publishes it. The list is written
 * before the loading flag is cleared.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import helium314.keyboard.compat.AppQuirksManager

fun loadApps(context: Context, apps: MutableState<List<AppEntry>>, isLoading: MutableState<Boolean>) {
    val pm = context.packageManager
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    val flags = PackageManager.MATCH_ALL
    val activities = pm.queryIntentActivities(intent, flags)
    val entries = mutableListOf<AppEntry>()
    val seen = HashSet<String>()
    val density = context.resources.displayMetrics.density
    // The icon edge is 40 dp but never below 48 px: at density 1.0 it is 40, raised to 48, and at
    // density 2.0 it is 80.
    val iconSizePx = (40 * density).toInt().coerceAtLeast(48)
    for (ri in activities) {
        val pkg = ri.activityInfo?.packageName ?: continue
        // seen.add returns false for a package that is already listed, so a package with several
        // launcher activities gets one entry.
        if (!seen.add(pkg)) continue
        val label = try {
            ri.loadLabel(pm).toString()
        } catch (e: Exception) {
            pkg
        }
        val bitmap = try {
            ri.loadIcon(pm)?.toBitmap(iconSizePx, iconSizePx)?.asImageBitmap()
        } catch (e: Exception) {
            null
        }
        entries.add(AppEntry(pkg, label.ifBlank { pkg }, bitmap))
    }
    // packages with user quirks and these fixed packages are listed even without a launcher activity
    val quirksExtra = HashMap(AppQuirksManager.userQuirks).keys + listOf("com.google.android.apps.nexuslauncher", "md.obsidian")
    for (pkg in quirksExtra) {
        if (!seen.add(pkg)) continue
        val (label, icon) = try {
            val ai = pm.getApplicationInfo(pkg, 0)
            val l = pm.getApplicationLabel(ai).toString()
            val i = ai.loadIcon(pm)?.toBitmap(iconSizePx, iconSizePx)?.asImageBitmap()
            l to i
        } catch (_: Exception) {
            pkg to null
        }
        entries.add(AppEntry(pkg, label.ifBlank { pkg }, icon))
    }
    if (entries.size > 1) {
        entries.sortBy { it.label.lowercase() }
    }
    apps.value = entries
    isLoading.value = false
}
