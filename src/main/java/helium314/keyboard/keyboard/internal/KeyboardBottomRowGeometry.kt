/*
 * Works out where the keyboard's bottom row sits and how tall it is. It first estimates this from
 * resource fractions of the secondary keyboard height and the gap, padding and number-row
 * settings. When the current keyboard is a non-hexagonal alphabet or symbol layout of the same
 * height, its lowest real key replaces that estimate.
 */
package helium314.keyboard.keyboard.internal

import android.content.Context
import com.leanbitlab.leantype.R
import helium314.keyboard.keyboard.Key
import helium314.keyboard.keyboard.KeyboardSwitcher
import helium314.keyboard.latin.FloatingKeyboardManager
import helium314.keyboard.latin.settings.SettingsValues
import helium314.keyboard.latin.utils.ResourceUtils
import kotlin.math.roundToInt

object KeyboardBottomRowGeometry {

    /**
     * All values are pixels, with bottomRowY measured down from the keyboard top.
     */
    data class Dimensions(
        val bottomRowY: Int,
        val bottomRowKeyHeight: Int,
        val bottomRowAreaHeight: Int,
        val bottomPadding: Int,
        val totalKeyboardHeight: Int
    )

    @JvmStatic
    fun getDimensions(context: Context, sv: SettingsValues): Dimensions {
        val res = context.resources
        val totalKeyboardHeight = ResourceUtils.getSecondaryKeyboardHeight(res, sv)

        // No outer padding in floating mode
        val isFloatingMode = FloatingKeyboardManager.isFloatingMode(context)
        /**
         * Fractions are taken of the total height and truncated to whole pixels; floating mode
         * drops both paddings.
         */
        val keyboardTopPadding = if (isFloatingMode) 0 else res.getFraction(
            R.fraction.config_keyboard_top_padding_holo, totalKeyboardHeight, totalKeyboardHeight
        ).toInt()
        
        val keyboardBottomPadding = if (isFloatingMode) 0 else (res.getFraction(
            R.fraction.config_keyboard_bottom_padding_holo, totalKeyboardHeight, totalKeyboardHeight
        ) * sv.mBottomPaddingScale).toInt()

        val verticalGap = if (sv.mNarrowKeyGaps) {
            val base = res.getFraction(R.fraction.config_key_vertical_gap_holo, totalKeyboardHeight, totalKeyboardHeight)
            val narrow = res.getFraction(R.fraction.config_key_vertical_gap_holo_narrow, totalKeyboardHeight, totalKeyboardHeight)
            val level = sv.mNarrowKeyGapsLevel
            val keyBorders = sv.mThemeKeyBorders
            // A level of 0 or below keeps the normal gap, and level 1 uses the full narrow gap.
            if (level > 0) {
                if (level == 1) {
                    narrow.toInt()
                } else {
                    // Level 4 gives (10 - 4) / 9 ≈ 0.67 of the narrow gap. Level 10 or above gives
                    // 0, which is kept only with key borders and otherwise raised to 0.1.
                    val heightScale = (10 - level).coerceIn(0, 9) / 9.0f
                    (narrow * (if (keyBorders) heightScale else (if (heightScale < 0.1f) 0.1f else heightScale))).toInt()
                }
            } else base.toInt()
        } else {
            res.getFraction(R.fraction.config_key_vertical_gap_holo, totalKeyboardHeight, totalKeyboardHeight).toInt()
        }

        /**
         * One gap is added so that every row, the last included, counts as a key plus its gap.
         */
        val usableHeight = totalKeyboardHeight - keyboardTopPadding - keyboardBottomPadding + verticalGap
        val totalRows = if (sv.mShowsNumberRow) 5 else 4
        val rowHeight = usableHeight.toFloat() / totalRows
        
        /**
         * Example: total 300, paddings 10 and 10, gap 5 and 4 rows give 285 / 4 = 71.25 per row, Y
         * = 224, key height 66 and area 76.
         */
        val bottomRowY = (rowHeight * (totalRows - 1) + keyboardTopPadding).roundToInt()
        val bottomRowKeyHeight = (rowHeight - verticalGap).toInt()
        val bottomRowAreaHeight = totalKeyboardHeight - bottomRowY
        
        val keyboard = KeyboardSwitcher.sInstance.keyboard
        if (keyboard != null) {
            val id = keyboard.mId
            val occupiedHeight = keyboard.mOccupiedHeight
            // Measured keys are used only when the live keyboard's height equals the computed
            // total.
            if (occupiedHeight == totalKeyboardHeight && !id.isHexagonal() && (id.isAlphabetKeyboard() || id.isAlphaOrSymbolKeyboard())) {
                // Spacers are skipped. The key with the largest Y is the bottom row, and the first
                // one found wins on ties.
                val bestKey = keyboard.sortedKeys.filter { it !is Key.Spacer }.maxByOrNull { it.getY() }
                if (bestKey != null) {
                    return Dimensions(
                        bottomRowY = bestKey.getY(),
                        bottomRowKeyHeight = bestKey.getHeight(),
                        bottomRowAreaHeight = keyboard.mOccupiedHeight - bestKey.getY(),
                        bottomPadding = keyboard.mOccupiedHeight - (bestKey.getY() + bestKey.getHeight()),
                        totalKeyboardHeight = keyboard.mOccupiedHeight
                    )
                }
            }
        }
        
        return Dimensions(
            bottomRowY = bottomRowY,
            bottomRowKeyHeight = bottomRowKeyHeight,
            bottomRowAreaHeight = bottomRowAreaHeight,
            bottomPadding = keyboardBottomPadding,
            totalKeyboardHeight = totalKeyboardHeight
        )
    }
}
