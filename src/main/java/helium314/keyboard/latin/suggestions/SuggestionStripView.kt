package helium314.keyboard.latin.suggestions

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.LinearLayout
import helium314.keyboard.latin.style.UnicodeStyleEngine

/** The strip above the keys; its toolbar button for text styles is activated while a live style is on. */
class SuggestionStripView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val styleButton = ImageButton(context).also { addView(it) }

    fun updateToolbarButtonsActivatedState() {
        styleButton.isActivated = UnicodeStyleEngine.isLiveStyleActive
    }
}
