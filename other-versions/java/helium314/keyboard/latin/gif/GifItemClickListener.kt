/*
 * Ties one GifItem to a view so that a click passes that item to the adapter's onClick.
 */
package helium314.keyboard.latin.gif

import android.view.View

import com.leanbitlab.leantype.gif.GifItem

class GifItemClickListener(val item: GifItem, val self: GifPickerView.GifAdapter) : View.OnClickListener {
        override fun onClick(it: View) {
            self.onClick(item)
        }
    }
