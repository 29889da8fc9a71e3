/*
 * Long-pressing a non-pack item while autoplay is off toggles which single item is live and
 * refreshes the affected cells.
 */
package helium314.keyboard.latin.gif

import android.view.HapticFeedbackConstants
import android.view.View

import com.leanbitlab.leantype.gif.GifItem

class GifItemLongClickListener(val item: GifItem, val self: GifPickerView.GifAdapter) :
        View.OnLongClickListener {
        override fun onLongClick(it: View): Boolean {
            // Returning false leaves the long press unconsumed.
            if (item.isPack) return false
            if (self.autoplay) return false  // toggling a single live cell only applies without autoplay
            it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            val old = self.liveItemId
            // Pressing the live item again clears it; any other item takes its place.
            self.liveItemId = if (old == item.id) null else item.id
            val oldPos = self.items.indexOfFirst { it.id == old }
            val newPos = self.items.indexOfFirst { it.id == self.liveItemId }
            if (oldPos != -1) self.notifyItemChanged(oldPos)
            // The check against oldPos stops one cell from being refreshed twice.
            if (newPos != -1 && newPos != oldPos) self.notifyItemChanged(newPos)
            return true
        }
    }
