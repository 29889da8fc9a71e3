/*
 * Handles a tap on one style chip: it toggles that style as the live style (or shows a toast when
 * the style cannot be typed live), converts the typed text with it unless skipApply is set, and
 * always calls the strip's dismiss listener last.
 */
package helium314.keyboard.latin.style

import android.view.View
import android.widget.TextView
import android.widget.Toast

class StyleChipClickListener(
    private val toggleOnly: Boolean,
    private val stripView: StylePreviewStripView,
    private val definition: StyleDefinition,
    private val chip: TextView,
    private val skipApply: Boolean,
    private val typedText: String
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (toggleOnly) {
            stripView.toggleLiveStyle(definition)
        } else {
            if (definition.supportsLiveTyping) {
                stripView.toggleLiveStyle(definition)
            } else {
                Toast.makeText(chip.context, "${definition.displayName} can only convert typed text", Toast.LENGTH_SHORT).show()
            }
            if (!skipApply) {
                val styled = UnicodeStyleEngine.transformText(typedText, definition.id)
                // Empty conversions are dropped, so the apply listener never receives empty text.
                if (styled.isNotEmpty()) {
                    stripView.onApplyListener?.invoke(styled)
                }
            }
        }
        stripView.onDismissListener?.invoke()
    }
}
