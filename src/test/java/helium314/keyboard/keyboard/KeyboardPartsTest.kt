/*
 * Robolectric tests, run with native graphics so that drawn bitmaps hold real pixels. They cover
 * several keyboard parts: hexagonal key hit testing, key-preview attributes, bottom-row geometry,
 * caret and selection drawing, the emoji tab strip's scroll lock, blur, line geometry, the swipe
 * curve and keyboard corner radii. Tests that set a keyboard on the shared KeyboardSwitcher
 * singleton rely on tearDown to clear it. Several tests initialise Settings, then change
 * preferences and check how the results shift.
 */
package helium314.keyboard.keyboard

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import helium314.keyboard.keyboard.emoji.EmojiTabStripScrollView
import helium314.keyboard.keyboard.internal.KeyboardBottomRowGeometry
import helium314.keyboard.latin.settings.Settings
import helium314.keyboard.latin.utils.FastBlurEngine
import helium314.keyboard.latin.utils.LineGeometry
import helium314.keyboard.latin.utils.keyboardCornerRadiusPx
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.latin.utils.withKeyboardCorners
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KeyboardPartsTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun tearDown() = KeyboardSwitcher.sInstance.setKeyboard(null)

    @Test
    fun hexagonalHitTesting() {
        val a = Key('a'.code, 0, 0, 100, 80, 0, 0)
        val b = Key('b'.code, 100, 0, 100, 80, 0, 1)
        val space = Key(32, 0, 80, 300, 80, 4, 0)
        // KeyboardId(0, true) makes this detector use hexagon shapes. The flat detector below
        // passes false with the same three keys.
        val hex = HexKeyDetector(0f, 0f).apply { setKeyboard(Keyboard(KeyboardId(0, true), 160, listOf(a, b, space))) }
        assertSame(space, hex.detectHitKey(250, 120)) // wide keys by their rectangle
        assertSame(a, hex.detectHitKey(50, 40)) // centre of a hexagon
        assertSame(b, hex.detectHitKey(195, 40)) // variant 1 takes its right side in the middle half
        assertSame(a, hex.detectHitKey(10, 5)) // outside every shape: the nearest centre within 1.1 widths
        // (1000, 1000) lies far beyond 1.1 key widths of every centre, so no key is hit.
        assertNull(hex.detectHitKey(1000, 1000))
        // a non-hexagonal keyboard: the hit box that holds the touch
        val flat = HexKeyDetector(0f, -10f).apply { setKeyboard(Keyboard(KeyboardId(0, false), 160, listOf(a, b, space))) }
        // The "+ 10" undoes the -10f this detector was built with. The touch therefore lands at y
        // 5, inside b's box, which starts at x 100.
        assertSame(b, flat.detectHitKey(195, 5 + 10))
        // y 95 is below the first row's 80 pixels, so the touch falls in the space key's box.
        assertSame(space, flat.detectHitKey(10, 95))
    }

    @Test
    fun keyPreviewParamsComeFromTheKeyboardViewsAttributes() {
        // as the keyboard view's styleable hands them: the background at index 32, the offset at 33
        val attrs = IntArray(32) { 0x01010000 + it } + intArrayOf(android.R.attr.background, android.R.attr.layout_marginTop)
        val set = Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "@drawable/ic_close")
            .addAttribute(android.R.attr.layout_marginTop, "12px").build()
        // obtainStyledAttributes turns "12px" into 12 and the drawable reference into its resource
        // id, and the params read both from the typed array.
        val params = helium314.keyboard.keyboard.internal.KeyPreviewDrawParams(context.obtainStyledAttributes(set, attrs))
        assertEquals(12, params.mPreviewOffset)
        assertEquals(com.leanbitlab.leantype.R.drawable.ic_close, params.mPreviewBackgroundResId)
    }

    @Test
    fun bottomRowGeometryIsMeasuredOrEstimated() {
        Settings.init(context)
        // No keyboard is set on the switcher at this point, so these dimensions are the estimated
        // ones.
        val estimated = KeyboardBottomRowGeometry.getDimensions(context, Settings.getValues())
        val total = estimated.totalKeyboardHeight
        assertTrue(total > 0)
        // The bottom-row area runs from bottomRowY down to the keyboard's bottom edge.
        assertEquals(total - estimated.bottomRowY, estimated.bottomRowAreaHeight)
        context.prefs().edit { putBoolean("pref_show_number_row", true) }
        val fiveRows = KeyboardBottomRowGeometry.getDimensions(context, Settings.getValues())
        // Turning the number row on adds a row, and the bottom-row key height drops.
        assertTrue(fiveRows.bottomRowKeyHeight < estimated.bottomRowKeyHeight)
        context.prefs().edit { putBoolean("pref_narrow_key_gaps", true); putInt("pref_narrow_key_gaps_level", 9) }
        // Narrow key gaps at level 9 bring the key height back above the five-row value.
        assertTrue(KeyboardBottomRowGeometry.getDimensions(context, Settings.getValues()).bottomRowKeyHeight > fiveRows.bottomRowKeyHeight)

        val keys = listOf(Key('q'.code, 0, 10, 50, 60, 0, 0), Key(32, 0, total - 70, 200, 60, 4, 0), Key.Spacer(0, total - 5, 10, 5))
        KeyboardSwitcher.sInstance.setKeyboard(Keyboard(KeyboardId(0, false), total, keys))
        // These values are measured from the set keyboard. The space key's row starts at total -
        // 70, its keys are 60 high, and the area below it is 70. The spacer at total - 5 is not
        // taken as the bottom row.
        assertEquals(KeyboardBottomRowGeometry.Dimensions(total - 70, 60, 70, 10, total),
            KeyboardBottomRowGeometry.getDimensions(context, Settings.getValues()))
        // With an ELEMENT_PHONE id, the same keys no longer yield a measured bottomRowY of total -
        // 70.
        KeyboardSwitcher.sInstance.setKeyboard(Keyboard(KeyboardId(KeyboardId.ELEMENT_PHONE, false), total, keys))
        assertNotEquals(total - 70, KeyboardBottomRowGeometry.getDimensions(context, Settings.getValues()).bottomRowY)
    }

    /**
     * The exact measure specs and the fresh ARGB_8888 bitmap give every draw the same 200 by 60
     * frame, so pixel counts can be compared between draws.
     */
    private fun draw(view: View): Bitmap {
        view.layoutParams = ViewGroup.LayoutParams(200, 60)
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 200, 60)
        return Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /**
     * A pixel counts only when it equals color exactly, alpha included, so blended edge pixels are
     * left out.
     */
    private fun Bitmap.count(color: Int) = (0 until width).sumOf { x -> (0 until height).count { y -> getPixel(x, y) == color } }

    @Test
    fun caretViewsDrawInTheirColoursAndTheEmojiStripStaysPutWhileLocked() {
        val clipboardCaret = helium314.keyboard.keyboard.clipboard.InlineCursorTextView(context).apply { text = "ab"; cursorPos = 1 }
        assertTrue(draw(clipboardCaret).count(Color.WHITE) > 20) // white from the start
        clipboardCaret.cursorColor = Color.RED
        assertTrue(draw(clipboardCaret).count(Color.RED) > 20)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // This is the keyboard package's own InlineCursorTextView, built on an activity; the
        // clipboard one above is a different class.
        val editable = InlineCursorTextView(activity).apply { setText("abc"); cursorColor = Color.BLUE; setSelection(1) }
        assertTrue(draw(editable).count(Color.BLUE) > 20)
        editable.setSelection(0, 3)
        val selected = draw(editable)
        // Row 30 is the vertical middle of the 60-pixel bitmap. Pixels with alpha from 0x40 to
        // 0x60 are taken as the translucent selection.
        val highlight = (0 until 200).map { selected.getPixel(it, 30) }.filter { Color.alpha(it) in 0x40..0x60 }
        assertTrue(highlight.size > 10 && highlight.all { Color.blue(it) > 200 && Color.red(it) < 50 }) // the selection in the caret's colour, translucent

        val strip = EmojiTabStripScrollView(activity, null).apply {
            // A 2000-pixel child inside the 300-pixel strip leaves room to scroll.
            addView(LinearLayout(activity).apply { addView(View(activity), 2000, 40) })
            measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY))
            layout(0, 0, 300, 40)
        }
        strip.scrollTo(500, 0)
        assertEquals(500, strip.scrollX)
        // Locking resets scrollX to 0. Later scrollTo calls and canScrollHorizontally then respect
        // the lock.
        strip.isHorizontalScrollLocked = true
        assertEquals(0, strip.scrollX)
        strip.scrollTo(700, 0)
        assertEquals(0, strip.scrollX)
        assertEquals(false, strip.canScrollHorizontally(1))
    }

    @Test
    fun blurLinesSwipeCurveAndKeyboardCorners() {
        // The left half is black and the right half white, so the only edge runs down x 500.
        val source = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK); for (x in 500 until 1000) for (y in 0 until 500) setPixel(x, y, Color.WHITE) }
        val blurred = FastBlurEngine.generateBlurredThumbnail(source, 4)
        // The thumbnail is 200 by 100 for this 1000 by 500 source, so the source's edge falls near
        // x 100, where the pixel is checked.
        assertEquals(200, blurred.width)
        assertEquals(100, blurred.height)
        val edge = blurred.getPixel(100, 50)
        assertTrue(Color.red(edge) in 1..254) // the hard edge is softened
        // At x 2, far from the edge, the blur leaves pure black.
        assertEquals(Color.BLACK, blurred.getPixel(2, 50))

        val line = LineGeometry(10, floatArrayOf(0f, 10f, 20f, 0f, 10f), floatArrayOf(10f, 20f, 30f, 10f, 20f), BooleanArray(5), listOf(10, 13))
        // end is 15: the 10 passed first plus the five entries in each array.
        assertEquals(15, line.end)
        assertEquals(1, line.lineIndexOf(14))
        assertEquals(10f, line.xAt(14))
        assertEquals(listOf(14, 11), line.boundaries(12f, 14))

        assertEquals(-48, WordSwipeCurve.boundary(-2))
        assertEquals(124, WordSwipeCurve.boundary(3))
        assertEquals(255, WordSwipeCurve.boundary(8))

        Settings.init(context)
        val density = context.resources.displayMetrics.density
        // With no stored radius, the corner radius is 8 dp, scaled to pixels by the display
        // density.
        assertEquals(8 * density, keyboardCornerRadiusPx(context.resources))
        context.prefs().edit { putFloat("pref_key_border_radius", 3f) }
        val layers = LayerDrawable(arrayOf(GradientDrawable(), GradientDrawable())).withKeyboardCorners(context.resources) as LayerDrawable
        // After the preference is set, layer 1 takes the 3 dp radius.
        assertEquals(3 * density, (layers.getDrawable(1) as GradientDrawable).cornerRadius)
    }
}
