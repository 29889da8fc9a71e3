package helium314.keyboard.keyboard.emoji

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/**
 * Horizontal scroll view for emoji category tabs.
 *
 * When [isHorizontalScrollLocked] is enabled, the strip cannot be scrolled horizontally
 * and stays at its leftmost position.
 */
class EmojiTabStripScrollView(context: Context, attrs: AttributeSet?) :
    HorizontalScrollView(context, attrs, android.R.attr.horizontalScrollViewStyle) {

    var isHorizontalScrollLocked: Boolean = false
        set(value) {
            field = value
            if (value) {
                // Reset the horizontal scroll position while keeping the vertical one.
                super.scrollTo(0, scrollY)
            }
        }

    override fun canScrollHorizontally(direction: Int): Boolean {
        if (isHorizontalScrollLocked) return false
        return super.canScrollHorizontally(direction)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves touches to the child tabs instead of starting a drag.
        if (isHorizontalScrollLocked) return false
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isHorizontalScrollLocked) return false
        return super.onTouchEvent(ev)
    }

    /**
     * While locked, any scroll request (programmatic ones included) is pinned to x = 0; the
     * vertical offset is still applied.
     */
    override fun scrollTo(x: Int, y: Int) {
        if (isHorizontalScrollLocked) {
            super.scrollTo(0, y)
            return
        }
        super.scrollTo(x, y)
    }
}
