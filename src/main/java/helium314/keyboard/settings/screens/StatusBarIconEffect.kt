/*
 * Sets whether status-bar icons are drawn dark for a light background, and does nothing when the
 * view's context is not an Activity.
 */
package helium314.keyboard.settings.screens

import android.app.Activity
import android.view.View
import androidx.core.view.WindowCompat

class StatusBarIconEffect(
    private val view: View,
    private val isLight: Boolean,
) : () -> Unit {
    override fun invoke() {
        val window = (view.context as? Activity)?.window ?: return
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = isLight
    }
}
