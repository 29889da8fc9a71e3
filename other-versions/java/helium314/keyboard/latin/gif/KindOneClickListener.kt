/*
 * Switches the picker to kind 1 when the view is clicked.
 */
package helium314.keyboard.latin.gif

import android.view.View

class KindOneClickListener(val self: GifPickerView) : View.OnClickListener {
    override fun onClick(it: View) = self.selectKind(1)
}
