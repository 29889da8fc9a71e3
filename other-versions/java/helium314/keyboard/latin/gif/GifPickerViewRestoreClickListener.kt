/*
 * Clicking restores the saved browse list: without saved state it reloads, otherwise it cancels
 * pending work, hides progress and status, and resubmits the saved items and scroll position.
 */
package helium314.keyboard.latin.gif

import android.view.View

class GifPickerViewRestoreClickListener(val self: GifPickerView) : View.OnClickListener {
    override fun onClick(view: View) {
        val s = self.browseState
        self.resetPack()
        if (s == null) { self.reload(false); return }
        // Reuse the saved items and scroll position instead of querying again
        self.loadSeq++
        self.queryJob?.cancel()
        self.pagingJob?.cancel()
        self.cancelCurrent()
        self.isPaging = false
        self.progress.visibility = View.GONE
        self.statusContainer.visibility = View.GONE
        // The paging fields come from the same snapshot as the resubmitted items, so they stay
        // consistent with them.
        self.nextPos = s.nextPos
        self.hasMore = s.hasMore
        self.listPackId = s.listPackId
        self.adapter.submit(s.items)
        self.layoutManager.scrollToPositionWithOffset(s.firstVisible, s.firstOffset)
    }
}
