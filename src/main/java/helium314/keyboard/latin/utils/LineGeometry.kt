package helium314.keyboard.latin.utils

import kotlin.math.abs

class LineGeometry(
    /** Absolute offset of the first grapheme/char in this line. */
    val start: Int,
    /** Leading-x and trailing-x per char, aligned with range start..end-1. */
    val lefts: FloatArray,
    val rights: FloatArray,
    /** Whether each char in the range is a '\n' terminator. */
    val lineFeed: BooleanArray,
    /** Offsets where soft-wrapped visual lines start. */
    val lineStarts: List<Int>,
) {
    /**
     * lefts, rights and lineFeed must have equal length, because end comes from lefts alone.
     */
    val end: Int get() = start + lefts.size

    /**
     * Returns all cursor offsets in this line that align horizontally with [x].
     * The primary caret [position] is always included, followed by one offset per
     * preceding visual line and finally 0 if the text starts at 0.
     */
    fun boundaries(x: Float, position: Int): List<Int> {
        val result = mutableListOf(position)

        // Walk back through the preceding visual lines (soft-wraps)
        for (line in lineIndexOf(position) - 1 downTo 0) {
            result.add(columnOffset(x, line))
        }

        // Add the beginning of the text as the last boundary
        if (lineStarts.firstOrNull() == 0 && result.last() > 0) {
            result.add(0)
        }

        return result
    }

    /**
     * Within the soft-wrap line starting at [lineStarts][line], find the column
     * whose rendered x-position is nearest [x]. Returns [end] if [line] is past the last line.
     */
    fun columnOffset(x: Float, line: Int): Int {
        if (line >= lineStarts.size) {
            return end
        }

        val lineStart = lineStarts[line]
        val lineEnd = lineStarts.getOrNull(line + 1) ?: end

        if (lineEnd <= lineStart) return lineStart

        var best = lineStart
        // Only lefts are compared, and the strict < keeps the earlier offset on ties, so a line's
        // end offset is never chosen.
        var bestDist = abs(lefts[lineStart - start] - x)
        for (pos in lineStart + 1 until lineEnd) {
            val dist = abs(lefts[pos - start] - x)
            if (dist < bestDist) {
                best = pos
                bestDist = dist
            }
        }
        return best
    }

    /** Returns the wrap-line index containing [position], or -1 if not found. */
    fun lineIndexOf(position: Int): Int {
        if (lineStarts.isEmpty() || position < lineStarts[0]) return -1
        // A caret just past a trailing '\n' sits on a visual line after the last listed start.
        if (position == end && end > start && lineFeed[end - start - 1]) return lineStarts.size
        // Binary search: last line whose start <= position
        var lo = 0
        var hi = lineStarts.size - 1
        while (lo < hi) {
            // Rounding up lets lo advance: lo=0, hi=1 gives mid=1, so the loop still terminates.
            val mid = (lo + hi + 1) / 2
            if (lineStarts[mid] <= position) lo = mid else hi = mid - 1
        }
        return lo
    }

    /**
     * Returns the horizontal x-position for [position].
     *
     * - Offsets inside the range read [lefts]; the end offset reads [rights] of the last char.
     * - If the last char is a line feed, or the offset is outside the range, the minimum of [lefts] is used.
     */
    fun xAt(position: Int): Float {
        return when {
            position < end && start <= position -> lefts[position - start]
            position == end && position > start -> {
                val lastIdx = position - start - 1
                when {
                    !lineFeed[lastIdx] -> rights[lastIdx]
                    else -> lefts.minOrNull() ?: return 0f
                }
            }
            else -> lefts.minOrNull() ?: return 0f
        }
    }
}
