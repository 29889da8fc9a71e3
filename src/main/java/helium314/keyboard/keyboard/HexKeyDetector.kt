package helium314.keyboard.keyboard

/**
 * [KeyDetector] for hexagonal layouts. Wide keys such as space are hit-tested by their
 * rectangular hit box, all other keys by hexagon containment, with the nearest key center
 * deciding between candidates. If no hexagon contains the touch, the nearest key center within
 * 1.1 key widths is used, and otherwise the base detection.
 */
class HexKeyDetector(correctionX: Float, correctionY: Float) : KeyDetector(correctionX, correctionY) {
    companion object {
        /**
         * Code 32 is the space character; a key counts as wide only when its width exceeds 1.4
         * times its height.
         */
        fun isNonHexKey(key: Key) =
            // wide space-like keys are treated as rectangles
            (key.mCode == 32 || key.mBackgroundType == 4) && key.width > key.height * 1.4f
    }

    override fun detectHitKey(touchX: Int, touchY: Int): Key? {
        if (mKeyboard == null) return null
        // Non-hexagonal keyboards keep the base detection unchanged.
        if (!mKeyboard.mId.isHexagonal()) return super.detectHitKey(touchX, touchY)
        // Apply the configured touch-offset correction once at entry; subsequent containment
        // tests compare against canvas-space key coords directly.
        val ax = touchX + mCorrectionX
        val ay = touchY + mCorrectionY
        val nearestKeys = mKeyboard.getNearestKeys(ax, ay)
        // Pass 1 — wide non-hex keys are hit by their rectangular hit box.
        for (key in nearestKeys) {
            // The first matching key in nearestKeys order wins, before any hexagon test.
            if (isNonHexKey(key) && key.hitBox.contains(ax, ay)) return key
        }
        // Pass 2 — hex containment, the nearest key center wins among containing keys.
        var bestKey: Key? = null
        var bestDist = Int.MAX_VALUE
        for (key in nearestKeys) {
            if (key is Key.Spacer) continue
            if (isNonHexKey(key)) continue
            val cx = key.x + key.width / 2
            val cy = key.y + key.height / 2
            val dx = ax - cx
            val dy = ay - cy
            // Squared distance avoids a square root; only the ordering of distances matters.
            val dist = dx * dx + dy * dy
            val kx = (ax - key.x).toFloat()
            val ky = (ay - key.y).toFloat()
            val kw = key.width.toFloat()
            val kh = key.height.toFloat()
            // Cheap bounding-box rejection before the shape test.
            if (kx < 0 || kx > kw || ky < 0 || ky > kh) continue
            val t = kh / 4f
            // Variant 1 cuts the right side over the top and bottom quarters. Variant 2 mirrors it
            // on the left. Otherwise a pointy-top hexagon: full width over the middle half of the
            // height, narrowing to a point at top and bottom center. For example, width 100 and
            // height 80 at 30 px from center allow |dx| up to 25.
            val isHit = when (key.hexVariant) {
                // kh 80 gives t 20, so at ky 10 only kx up to kw / 2 hits.
                1 -> if (ky < t) kx <= kw * (ky / t) else if (ky > kh - t) kx <= kw * ((kh - ky) / t) else true
                2 -> if (ky < t) kx >= kw * (1 - ky / t) else if (ky > kh - t) kx >= kw * (1 - (kh - ky) / t) else true
                else -> Math.abs(ax - (key.x + key.width / 2)) <= key.width / 2 &&
                    Math.abs(ay - (key.y + key.height / 2)) <= key.height / 2 &&
                    2 * Math.abs(ay - (key.y + key.height / 2)) * key.width + Math.abs(ax - (key.x + key.width / 2)) * key.height <= key.width * key.height
            }
            if (!isHit) continue
            // Strict comparison, so on a tie the earlier key in nearestKeys stays chosen.
            if (dist < bestDist) {
                bestDist = dist
                bestKey = key
            }
        }
        if (bestKey != null) return bestKey
        // Pass 3 — fall back to the nearest hex key center within 1.1 key widths.
        for (key in nearestKeys) {
            if (key is Key.Spacer) continue
            if (isNonHexKey(key)) continue
            val cx = key.x + key.width / 2
            val cy = key.y + key.height / 2
            val dx = ax - cx
            val dy = ay - cy
            val dist = dx * dx + dy * dy
            // Compared against the squared distance, so width 100 accepts centers within 110 px.
            val threshold = key.width * 1.1f
            if (dist < bestDist && dist <= threshold * threshold) {
                bestDist = dist
                bestKey = key
            }
        }
        // The base detection gets the raw touch coordinates, not ax and ay.
        return bestKey ?: super.detectHitKey(touchX, touchY)
    }
}
