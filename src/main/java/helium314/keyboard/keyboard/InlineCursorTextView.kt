/*
 * An EditText that hides the platform caret and paints its own in onDraw: a solid bar, or, when a
 * non-empty selection exists, translucent rectangles over each selected line instead. The property
 * setters invalidate on change, so the next draw picks up the new values. Setting cursorColor also
 * sets selectionHighlightColor, which overwrites any highlight color assigned earlier.
 */
package helium314.keyboard.keyboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.util.AttributeSet
import android.widget.EditText

/**
 * EditText that hides the system cursor and instead draws its own non-blinking cursor
 * and selection highlight in configurable colors.
 */
class InlineCursorTextView(
    context: Context,
    attrs: AttributeSet? = null
) : EditText(context, attrs, android.R.attr.editTextStyle) {

    /**
     * 0-based cursor position (before char at this index). Moves the EditText selection when
     * within [0..length], and is drawn when the selection is not valid.
     */
    var cursorPos: Int = 0
        set(value) {
            if (field != value) {
                field = value
                // An out-of-range value is stored but not applied to the selection, and onDraw
                // uses it only while selectionStart is outside the text.
                if (value in 0..text.length) setSelection(value)
                invalidate()
            }
        }
    /** Whether the custom cursor is drawn when nothing is selected. */
    var showInlineCursor: Boolean = true
        set(value) { if (field != value) { field = value; invalidate() } }

    var cursorColor: Int = Color.WHITE
        set(value) {
            if (field != value) {
                field = value
                cursorPaint.color = value
                // Keeps the cursor's RGB and replaces its alpha with 0x50, e.g. 0xFF2196F3 becomes
                // 0x502196F3.
                selectionHighlightColor = (0x50 shl 24) or (value and 0x00FFFFFF)
                invalidate()
            }
        }

    var selectionHighlightColor: Int = 0x50000000
        set(value) { if (field != value) { field = value; highlightPaint.color = value; invalidate() } }

    /**
     * The paints take the property defaults here, and later changes reach them only through the
     * setters.
     */
    private val cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = cursorColor }
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = selectionHighlightColor }

    /**
     * Two density-independent pixels, and never less than 2 px.
     */
    private val cursorWidth = (2f * resources.displayMetrics.density).coerceAtLeast(2f)

    init {
        isCursorVisible = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val l: Layout? = layout
        val len = (l?.text ?: text).length

        val selStart = selectionStart
        val selEnd = selectionEnd

        // Highlight the selected range.
        if (selStart in 0..len && selEnd in 0..len && selStart != selEnd && l != null) {
            // The selection may run backwards, so it is normalized before offsets are mapped to
            // lines.
            val rangeStart = minOf(selStart, selEnd)
            val rangeEnd = maxOf(selStart, selEnd)
            val firstLine = l.getLineForOffset(rangeStart)
            val lastLine = l.getLineForOffset(rangeEnd)
            val saveCount = canvas.save()
            for (line in firstLine..lastLine) {
                // The first line starts at the selection start, the last ends at the selection
                // end, and any middle line spans its full width, so a three-line selection gives a
                // partial, a full and a partial rectangle.
                val left = totalPaddingLeft + if (line == firstLine) l.getPrimaryHorizontal(rangeStart) else l.getLineLeft(line)
                val right = totalPaddingLeft + if (line == lastLine) l.getPrimaryHorizontal(rangeEnd) else l.getLineRight(line)
                val top = totalPaddingTop + l.getLineTop(line).toFloat()
                val bottom = totalPaddingTop + l.getLineBottom(line).toFloat()
                canvas.drawRect(minOf(left, right), top, maxOf(left, right), bottom, highlightPaint)
            }
            canvas.restoreToCount(saveCount)
            // Returning here means no caret is drawn while a range is selected.
            return
        }

        // Draw the inline caret at the cursor position.
        if (showInlineCursor) {
            // Uses the real selection start and falls back to cursorPos only when selectionStart
            // is outside [0, len], e.g. -1, then clamps the result to [0, len].
            val cursorAt = when (selectionStart) {
                in 0..len -> selectionStart
                else -> cursorPos
            }.coerceIn(0, len)

            val baseX = totalPaddingLeft + if (text?.isNotEmpty() == true && l != null) l.getPrimaryHorizontal(cursorAt) else 0f
            val startY: Float
            val endY: Float
            if (l != null && l.lineCount > 0) {
                val currentLine = l.getLineForOffset(cursorAt)
                startY = totalPaddingTop + l.getLineTop(currentLine).toFloat()
                endY = totalPaddingTop + l.getLineBottom(currentLine).toFloat()
            } else {
                // Without a layout, the bar is centered vertically and spans 1.2 times the text
                // size.
                val centerY = height / 2f
                val halfTextHeight = textSize * 0.6f
                startY = centerY - halfTextHeight
                endY = centerY + halfTextHeight
            }
            val lineHeight = endY - startY
            // Trims 15% of the line height at each end, so a 100 px line draws a 70 px bar.
            val margin = lineHeight * 0.15f
            val drawTop = startY + margin
            val drawBottom = endY - margin

            // The clip is the scrolled viewport between the top and bottom padding, so the caret
            // never paints into the padding.
            val left = scrollX.toFloat()
            val top = scrollY.toFloat() + totalPaddingTop
            val right = scrollX.toFloat() + width
            val bottom = scrollY.toFloat() + (height - totalPaddingBottom)

            if (left >= right || top >= bottom) return

            val saveCount = canvas.save()
            canvas.clipRect(left, top, right, bottom)
            canvas.drawRect(baseX, drawTop, baseX + cursorWidth, drawBottom, cursorPaint)
            canvas.restoreToCount(saveCount)
        }
    }
}
