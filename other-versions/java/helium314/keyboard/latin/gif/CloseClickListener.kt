/*
 * Forwards clicks to the picker's close callback, doing nothing if none is set.
 */
package helium314.keyboard.latin.gif

import android.view.View

class CloseClickListener(val self: GifPickerView) : View.OnClickListener {
    override fun onClick(it: View) { self.onCloseRequested?.invoke() }
}
