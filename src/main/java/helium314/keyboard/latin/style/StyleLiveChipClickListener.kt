/*
 * Handles a tap on the plain chip: it clears any active live style and confirms this with a toast,
 * passes the typed text unchanged to the apply listener unless skipApply is set, and finally
 * dismisses the strip.
 */
package helium314.keyboard.latin.style

import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.leanbitlab.leantype.R

import helium314.keyboard.keyboard.KeyboardSwitcher

class StyleLiveChipClickListener(
    private val chip: TextView,
    private val skipApply: Boolean,
    private val stripView: StylePreviewStripView,
    private val typedText: String
) : View.OnClickListener {

    override fun onClick(v: View) {
        // turn off any active live style before applying the plain text
        if (UnicodeStyleEngine.isLiveStyleActive) {
            UnicodeStyleEngine.activeLiveStyleId = null
            // Refreshing the toolbar keeps its activated look in step with the cleared live style.
            KeyboardSwitcher.getInstance().mSuggestionStripView?.updateToolbarButtonsActivatedState()
            Toast.makeText(chip.context, chip.context.getString(R.string.style_active_none), Toast.LENGTH_SHORT).show()
        }
        if (!skipApply) {
            stripView.onApplyListener?.invoke(typedText)
        }
        stripView.onDismissListener?.invoke()
    }
}
