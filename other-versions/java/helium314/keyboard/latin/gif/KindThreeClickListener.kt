/*
 * Switches the picker to kind 3 when the view is clicked.
 */
package helium314.keyboard.latin.gif

import android.view.View

class KindThreeClickListener(val self: GifPickerView) : View.OnClickListener {
    override fun onClick(it: View) = self.selectKind(3)
}
