/*
 * Sets the status bar and navigation bar appearance of the dialog window hosting a view, using the
 * light-bar appearance when isLight is true.
 */
package helium314.keyboard.settings.screens

import android.os.Build
import android.view.View
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowInsetsControllerCompat

class TextExpanderSystemBarsEffect(
    private val view: View,
    private val isLight: Boolean,
) : Function0<Any> {

    override fun invoke(): Any {
        // Returns without changing anything when the view's parent is not a dialog window
        // provider.
        val window = (view.parent as? DialogWindowProvider)?.window ?: return Unit
        // Picks the insets controller implementation that matches the running SDK level, checking
        // from 35 down to 23.
        val windowInsetsControllerCompat = if (Build.VERSION.SDK_INT >= 35) {
            WindowInsetsControllerCompat.Impl35(window)
        } else if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsControllerCompat.Impl30(window)
        } else if (Build.VERSION.SDK_INT >= 26) {
            WindowInsetsControllerCompat.Impl26(window)
        } else {
            WindowInsetsControllerCompat.Impl23(window)
        }
        windowInsetsControllerCompat.setAppearanceLightStatusBars(isLight)
        windowInsetsControllerCompat.setAppearanceLightNavigationBars(isLight)
        return Unit
    }
}
