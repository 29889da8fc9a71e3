/*
 * Switches the picker to kind 2 when the view is clicked.
 */
package helium314.keyboard.latin.gif

import android.view.View

class KindTwoClickListener(val self: GifPickerView) : View.OnClickListener {
    override fun onClick(it: View) = self.selectKind(2)
}
