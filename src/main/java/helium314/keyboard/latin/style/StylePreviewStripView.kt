/*
 * Shows a horizontal strip with a close button and chips that preview the typed text in each style
 * of the current style set. applyTheme sizes and colors the close button from the suggestion strip
 * height, the floating scale override and floating mode. showStyles rebuilds the chips and
 * attaches their click listeners. Those listeners call back into toggleLiveStyle and into the
 * onApplyListener and onDismissListener callbacks set by the owner. The live style itself is kept
 * in UnicodeStyleEngine.activeLiveStyleId.
 */
package helium314.keyboard.latin.style

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.graphics.ColorUtils

import com.leanbitlab.leantype.R

import helium314.keyboard.keyboard.KeyboardSwitcher
import helium314.keyboard.keyboard.internal.KeyboardIconsSet
import helium314.keyboard.latin.FloatingKeyboardManager
import helium314.keyboard.latin.common.ColorType
import helium314.keyboard.latin.settings.Settings
import helium314.keyboard.latin.utils.ResourceUtils

class StylePreviewStripView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0) {

    private val scrollView: HorizontalScrollView
    private val chipsContainer: LinearLayout
    private val closeButton: ImageButton

    /**
     * Receives the text to insert; while it is null, chip taps still dismiss the strip but insert
     * nothing.
     */
    var onApplyListener: ((String) -> Unit)? = null
    /**
     * Invoked by the close button and at the end of every chip tap.
     */
    var onDismissListener: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.style_preview_strip_view, this, true)
        closeButton = findViewById(R.id.style_strip_close)
        scrollView = findViewById(R.id.style_strip_scroll)
        chipsContainer = findViewById(R.id.style_strip_chips_container)
        // The lambda reads onDismissListener at click time, so a listener set after construction
        // is still used.
        closeButton.setOnClickListener { onDismissListener?.invoke() }
        applyTheme()
    }

    /**
     * Builds a rounded chip background whose ripple uses rippleColor at alpha 40 of 255; the white
     * mask only limits the ripple to the rounded shape.
     */
    private fun createChipDrawable(bgColor: Int, radius: Float, rippleColor: Int): RippleDrawable {
        val fill = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(bgColor)
        }
        val mask = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(Color.WHITE)
        }
        val ripple = ColorStateList.valueOf(ColorUtils.setAlphaComponent(rippleColor, 40))
        return RippleDrawable(ripple, fill, mask)
    }

    fun applyTheme() {
        val colors = Settings.getValues().mColors
        colors.setBackground(this, ColorType.STRIP_BACKGROUND)

        val baseStripH = resources.getDimensionPixelSize(R.dimen.config_suggestions_strip_height)
        val scale = ResourceUtils.sFloatingKeyboardScaleOverride
        // A positive override scales the strip height, clamped between 24 dp and the unscaled
        // height; for example, a base of 120 px at scale 0.5 gives 60 px.
        val fullStripH = if (scale > 0f) {
            val scaled = (baseStripH * scale).toInt()
            val minH = (24 * resources.displayMetrics.density).toInt()
            scaled.coerceIn(minH, baseStripH)
        } else {
            baseStripH
        }

        val edgeKeyW = resources.getDimensionPixelSize(R.dimen.config_suggestions_strip_edge_key_width)
        // Keeps the button at the edge key's width-to-height proportion when the strip is scaled;
        // 0.9 is used if the base height is zero.
        val ratio = if (baseStripH > 0) edgeKeyW.toFloat() / baseStripH.toFloat() else 0.9f

        val isFloating = FloatingKeyboardManager.isFloatingMode(context)
        // Floating mode uses 88% of the strip height instead; a 60 px strip gives int(52.8) = 52
        // px.
        val btnSize = if (isFloating) {
            (fullStripH * 0.88f).toInt()
        } else {
            (fullStripH * ratio).toInt()
        }
        val paddingPct = 0.15f
        // Padding is 15% of the button, at least 3 dp and at most a quarter of its size; a 52 px
        // button gives round(7.8) = 8 px.
        val pad = Math.round(btnSize * paddingPct).coerceIn(
            (3 * resources.displayMetrics.density).toInt(),
            btnSize / 4
        )

        // Reuses the inflated layout params when they are LinearLayout params, otherwise creates
        // new ones.
        val lp = closeButton.layoutParams as? LinearLayout.LayoutParams
            ?: LinearLayout.LayoutParams(btnSize, btnSize)
        lp.width = btnSize
        lp.height = btnSize
        lp.gravity = Gravity.CENTER_VERTICAL
        closeButton.layoutParams = lp
        closeButton.setPadding(pad, pad, pad, pad)
        closeButton.scaleType = ImageView.ScaleType.CENTER_INSIDE

        // Prefers the keyboard's themed close icon and falls back to the bundled drawable when
        // that returns null.
        val closeDrawable = KeyboardIconsSet.instance.getNewDrawable(
            context,
            "CLOSE_HISTORY"
        ) ?: context.getDrawable(R.drawable.ic_close)
        closeButton.setImageDrawable(closeDrawable)
        closeButton.setBackgroundResource(R.drawable.toolbar_key_background)
        colors.setColor(closeButton, ColorType.TOOL_BAR_KEY)
        colors.setColor(closeButton.background, ColorType.TOOL_BAR_EXPAND_KEY_BACKGROUND)
    }

    /**
     * Fills the strip with a plain chip and one chip per style, showing [typedText] in that style
     * (or the style's preview while nothing is typed, when the chips only toggle the live style).
     */
    fun showStyles(typedText: String) {
        // Clearing first makes repeated calls replace the chips instead of appending to them.
        chipsContainer.removeAllViews()
        val colors = Settings.getValues().mColors
        val density = resources.displayMetrics.density
        val noText = typedText.isEmpty()
        // Local builder that creates a themed chip, adds it to the container with a 6 dp end
        // margin, and returns it so that a listener can be attached.
        fun chip(text: String) = TextView(context).apply {
            this.text = text
            setTextColor(colors[ColorType.KEY_TEXT])
            setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
            background = createChipDrawable(colors[ColorType.TOOL_BAR_EXPAND_KEY_BACKGROUND], 16 * density, colors[ColorType.KEY_TEXT])
            chipsContainer.addView(this, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply { marginEnd = (6 * density).toInt() })
        }
        // The first chip is the plain one; with no text it shows a label, and its listener skips
        // applying and only clears the live style.
        chip(if (noText) context.getString(R.string.style_plain) else typedText).let {
            it.setOnClickListener(StyleLiveChipClickListener(it, noText, this, typedText))
        }
        // With no text, each chip shows its style's preview and, because toggleOnly and skipApply
        // are then true, only toggles the live style; otherwise it shows the typed text converted
        // to that style.
        for (definition in UnicodeStyleEngine.currentSet().styles) {
            chip(if (noText) definition.previewText else UnicodeStyleEngine.transformText(typedText, definition.id)).let {
                it.setOnClickListener(StyleChipClickListener(noText, this, definition, it, noText, typedText))
            }
        }
        // Shows the rebuilt strip from its first chip.
        scrollView.scrollTo(0, 0)
    }

    /**
     * Tapping the active style turns live styling off and tapping another switches to it, so with
     * a single stored id at most one style is live.
     */
    fun toggleLiveStyle(definition: StyleDefinition) {
        if (UnicodeStyleEngine.activeLiveStyleId == definition.id) {
            UnicodeStyleEngine.activeLiveStyleId = null
            Toast.makeText(context, context.getString(R.string.style_active_none), Toast.LENGTH_SHORT).show()
        } else {
            UnicodeStyleEngine.activeLiveStyleId = definition.id
            Toast.makeText(
                context,
                context.getString(R.string.style_active_indicator, definition.displayName),
                Toast.LENGTH_SHORT
            ).show()
        }
        // Runs in both branches so that the toolbar's activated state matches the new live style.
        KeyboardSwitcher.getInstance().mSuggestionStripView?.updateToolbarButtonsActivatedState()
    }
}
