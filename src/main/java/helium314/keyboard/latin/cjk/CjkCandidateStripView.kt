/*
 * Shows a horizontal strip with an optional bracketed preedit, a divider and a scrolling row of
 * numbered candidates, plus prev/next buttons that scroll by half the visible width. Colors come
 * from the current Settings values. When those cannot be read, applyTheme returns early, while
 * update falls back to white and light gray. Each update call rebuilds every item view, marks the
 * item at selectedIndex bold in a highlight color, and scrolls back to the start; clear hides
 * everything. Taps report the item's zero-based list position through onCandidateClickListener,
 * not CjkCandidate.index.
 */
package helium314.keyboard.latin.cjk

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible

import com.leanbitlab.leantype.R

import helium314.keyboard.latin.common.ColorType
import helium314.keyboard.latin.settings.Settings

/**
 * Candidate strip used by CJK composing mode.
 *
 * Unlike [helium314.keyboard.latin.suggestions.SuggestionStripView], this view is not driven by
 * SuggestedWords/SuggestionSpan. It renders a compact preedit + candidate list.
 */
class CjkCandidateStripView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val preeditView: TextView
    private val dividerView: View
    private val scrollView: HorizontalScrollView
    private val candidatesContainer: LinearLayout
    private val prevButton: ImageButton
    private val nextButton: ImageButton

    /**
     * Receives the zero-based position in the list last passed to update, not CjkCandidate.index;
     * while null, taps do nothing.
     */
    var onCandidateClickListener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        // Passing true attaches the inflated children to this view, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.cjk_candidate_strip_view, this, true)
        preeditView = findViewById(R.id.cjk_strip_preedit)
        dividerView = findViewById(R.id.cjk_strip_divider)
        scrollView = findViewById(R.id.cjk_strip_scroll)
        candidatesContainer = findViewById(R.id.cjk_strip_candidates_container)
        prevButton = findViewById(R.id.cjk_strip_prev_page)
        nextButton = findViewById(R.id.cjk_strip_next_page)

        prevButton.setOnClickListener {
            // Pages by half the viewport so part of the previous content stays visible; for
            // example, a width of 800 px scrolls 400 px.
            scrollView.smoothScrollBy(-scrollView.width / 2, 0)
        }
        nextButton.setOnClickListener {
            scrollView.smoothScrollBy(scrollView.width / 2, 0)
        }

        applyTheme()
    }

    fun applyTheme() {
        // If reading Settings throws or yields null, theming is skipped and the view keeps
        // whatever colors it already had.
        val colors = runCatching { Settings.getValues().mColors }.getOrNull() ?: return
        colors.setBackground(this, ColorType.STRIP_BACKGROUND)
        val keyText = colors.get(ColorType.KEY_TEXT)
        val hint = colors.get(ColorType.KEY_HINT_TEXT)
        // The highlight color is the gesture trail color, else the auto-correct color, else key
        // text; a value of 0 (fully transparent) counts as unset.
        val selectedText = colors.get(ColorType.GESTURE_TRAIL).takeIf { it != 0 }
            ?: colors.get(ColorType.SUGGESTION_AUTO_CORRECT).takeIf { it != 0 }
            ?: keyText

        preeditView.setTextColor(selectedText)
        // Keeps the hint color's RGB and forces alpha to 0x40 (about 25%); for example, 0xFFAABBCC
        // becomes 0x40AABBCC.
        dividerView.setBackgroundColor((hint and 0x00FFFFFF) or 0x40000000)
        colors.setColor(prevButton, ColorType.TOOL_BAR_KEY)
        colors.setColor(nextButton, ColorType.TOOL_BAR_KEY)
    }

    /**
     * Hides the preedit, divider and arrows and drops all items; the scroll position is left as
     * is.
     */
    fun clear() {
        preeditView.text = ""
        preeditView.visibility = View.GONE
        dividerView.visibility = View.GONE
        candidatesContainer.removeAllViews()
        prevButton.visibility = View.GONE
        nextButton.visibility = View.GONE
    }

    fun update(candidates: List<CjkCandidate>, selectedIndex: Int, preedit: String) {
        val values = runCatching { Settings.getValues() }.getOrNull()
        val colors = values?.mColors
        val keyText = colors?.get(ColorType.KEY_TEXT) ?: Color.WHITE
        val keyHint = colors?.get(ColorType.KEY_HINT_TEXT) ?: Color.LTGRAY
        // Uses the same preference as applyTheme. When colors is null, trail is null, passes the
        // non-zero check, and the outer elvis yields keyText.
        val selectedText = colors?.get(ColorType.GESTURE_TRAIL).let { trail ->
            if (trail != 0) trail else colors?.get(ColorType.SUGGESTION_AUTO_CORRECT).takeIf { it != 0 } ?: keyText
        } ?: keyText
        // A failure to obtain the typeface becomes null, so the layout's default font stays.
        val customTypeface = runCatching { Settings.getInstance()?.getCustomTypeface() }.getOrNull()

        colors?.setBackground(this, ColorType.STRIP_BACKGROUND)

        if (preedit.isNotEmpty()) {
            preeditView.text = "[$preedit]"
            preeditView.setTextColor(selectedText)
            if (customTypeface != null) preeditView.typeface = customTypeface
            preeditView.visibility = View.VISIBLE
            dividerView.setBackgroundColor((keyHint and 0x00FFFFFF) or 0x40000000)
            dividerView.visibility = View.VISIBLE
        } else {
            preeditView.visibility = View.GONE
            dividerView.visibility = View.GONE
        }

        // Items are inflated fresh on every call, so old views and listeners never carry over
        // between updates.
        candidatesContainer.removeAllViews()
        val inflater = LayoutInflater.from(context)

        candidates.forEachIndexed { i, candidate ->
            val itemView = inflater.inflate(R.layout.cjk_candidate_item, candidatesContainer, false)
            val indexView = itemView.findViewById<TextView>(R.id.cjk_candidate_index)
            val candidateTextView = itemView.findViewById<TextView>(R.id.cjk_candidate_text)

            // Labels are one-based, so the first candidate shows "1.".
            indexView.text = "${i + 1}."
            indexView.setTextColor(keyHint)

            candidateTextView.text = candidate.text
            if (customTypeface != null) candidateTextView.typeface = customTypeface

            // Only an index from 0 until candidates.size highlights an item; for example, -1
            // leaves every item unselected.
            if (i == selectedIndex) {
                candidateTextView.paint.isFakeBoldText = true
                candidateTextView.setTextColor(selectedText)
            } else {
                candidateTextView.paint.isFakeBoldText = false
                candidateTextView.setTextColor(keyText)
            }

            itemView.setOnClickListener {
                // Each listener captures its own i, so a tap reports that item's position even
                // after scrolling.
                onCandidateClickListener?.invoke(i)
            }

            candidatesContainer.addView(itemView)
        }

        // Arrows appear only when there are more than five candidates; for example, six show them
        // and five do not.
        val showPagination = candidates.isNotEmpty() && candidates.size > 5
        prevButton.isVisible = showPagination
        nextButton.isVisible = showPagination

        if (showPagination && colors != null) {
            colors.setColor(prevButton, ColorType.TOOL_BAR_KEY)
            colors.setColor(nextButton, ColorType.TOOL_BAR_KEY)
        }

        // Starts each new list from its first candidate instead of keeping the previous list's
        // scroll offset.
        scrollView.scrollTo(0, 0)
    }
}
