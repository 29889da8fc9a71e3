/*
 * Draws a thin filled bar on top of the normal text rendering, at a clamped character offset and
 * sized to the line holding that offset. When no layout exists yet, the bar is centred in the view
 * instead. Only a cursorColor change repaints by itself; setting cursorPos or showInlineCursor
 * does not call invalidate.
 */
package helium314.keyboard.keyboard.clipboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.TextView

/**
 * TextView that draws a vertical bar cursor at [cursorPos] using the
 * layout's own glyph metrics.
 */
class InlineCursorTextView(context: Context) : TextView(context) {

    /**
     * Character offset of the cursor, clamped to 0..text.length at draw time.
     */
    var cursorPos: Int = 0

    var showInlineCursor: Boolean = true

    var cursorColor: Int = Color.WHITE
        set(value) {
            // Equal values are skipped to avoid needless repaints.
            if (field != value) {
                field = value
                cursorPaint.color = value
                invalidate()
            }
        }

    /**
     * The initial colour comes from cursorColor, which is declared and set above this line.
     */
    val cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = cursorColor }
    /**
     * Two density-independent pixels, never below 2 px; for example, density 0.75 gives 1.5, which
     * is raised to 2.
     */
    val cursorWidth = (2f * resources.displayMetrics.density).coerceAtLeast(2f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!showInlineCursor) return
        val layout = layout
        val idx = cursorPos.coerceIn(0, text.length)
        // Empty text places the bar at the left padding edge.
        val x = totalPaddingLeft + if (text.isNotEmpty() && layout != null) layout.getPrimaryHorizontal(idx) else 0f
        val top: Float
        val bottom: Float
        if (layout != null && layout.lineCount > 0) {
            val line = layout.getLineForOffset(idx)
            top = totalPaddingTop.toFloat() + layout.getLineTop(line)
            bottom = totalPaddingTop.toFloat() + layout.getLineBottom(line)
        } else {
            // With no layout, the bar is 1.2 times the text size tall and centred vertically.
            val centerY = height / 2f
            val half = textSize * 0.6f
            top = centerY - half
            bottom = centerY + half
        }
        // Trims 15% from each end, so a 40 px line gives a 6 px inset and a 28 px bar.
        val inset = (bottom - top) * 0.15f
        canvas.drawRect(x, top + inset, x + cursorWidth, bottom - inset, cursorPaint)
    }
}
