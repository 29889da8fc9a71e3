/*
 * Robolectric tests of the Unicode style engine and its preview strip. Text is mapped into styled
 * characters and back, custom style lines are parsed, and live styling is allowed only for plain
 * text fields. The strip turns the typed text into chips; a chip either applies a styled version
 * or, when nothing was typed, only toggles the live style. The engine's active style is shared
 * state, read through activeLiveStyleId and isLiveStyleActive after each tap.
 */
package helium314.keyboard.latin.style

import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import helium314.keyboard.latin.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UnicodeStylesTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun transformsTextBackAndForthWithTheRulesForLiveStyles() {
        val fraktur = UnicodeStyleEngine.transformText("Hello 1", "math_fraktur")
        assertEquals("\u210C\uD835\uDD22\uD835\uDD29\uD835\uDD29\uD835\uDD2C 1", fraktur)
        assertEquals("Hello 1", UnicodeStyleEngine.toPlainText(fraktur))
        // An unknown style id returns the text unchanged.
        assertEquals("ab", UnicodeStyleEngine.transformText("ab", "no_such_style"))
        // The built-in set has 26 styles; ids starting with custom_ are left out of the count.
        assertEquals(26, UnicodeStyleEngine.currentSet().styles.count { !it.id.startsWith("custom_") })

        val glyphs = ('Ａ'..'Ｚ').joinToString("") + ('ａ'..'ｚ').joinToString("")
        // The full-width colon also separates the name. The 52 glyphs run A to Z and then a to z,
        // so index 26 holds the full-width a.
        val (name, codePoints) = UnicodeStyleEngine.parseCustomStyleLine(0, "Wide：$glyphs")!!
        assertEquals("Wide", name)
        assertEquals('ａ'.code, codePoints[26])
        // Three glyphs are too few for a style, so the line is rejected.
        assertNull(UnicodeStyleEngine.parseCustomStyleLine(0, "Short: abc"))

        assertTrue(UnicodeStyleEngine.isLiveStyleAllowed(EditorInfo().apply { inputType = InputType.TYPE_CLASS_TEXT }))
        // A password variation disallows live styling even in a text field.
        assertFalse(UnicodeStyleEngine.isLiveStyleAllowed(EditorInfo().apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }))
        assertFalse(UnicodeStyleEngine.isLiveStyleAllowed(EditorInfo().apply { inputType = InputType.TYPE_CLASS_NUMBER }))
        // A null EditorInfo is disallowed.
        assertFalse(UnicodeStyleEngine.isLiveStyleAllowed(null))
    }

    @Test
    fun theStripShowsChipsForTheTypedTextAppliesTogglesAndDismisses() {
        Settings.init(context)
        val strip = StylePreviewStripView(context)
        var applied: String? = null
        var dismissed = 0
        strip.onApplyListener = { applied = it }
        strip.onDismissListener = { dismissed++ }
        // Chip 0 shows the typed text unstyled, and the other chips show it in each style.
        strip.showStyles("Hi")
        val chips = strip.findViewById<android.widget.LinearLayout>(com.leanbitlab.leantype.R.id.style_strip_chips_container)
        val texts = (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() }
        assertEquals("Hi", texts.first())
        assertTrue(UnicodeStyleEngine.transformText("Hi", "math_fraktur") in texts)

        val frakturChip = chips.getChildAt(texts.indexOf(UnicodeStyleEngine.transformText("Hi", "math_fraktur")))
        // Tapping a styled chip applies its text, sets it as the live style and dismisses the
        // strip once.
        frakturChip.performClick()
        assertEquals(UnicodeStyleEngine.transformText("Hi", "math_fraktur"), applied)
        assertEquals("math_fraktur", UnicodeStyleEngine.activeLiveStyleId)
        assertEquals(1, dismissed)

        chips.getChildAt(0).performClick() // plain: the text as typed, the live style off
        assertEquals("Hi", applied)
        assertNull(UnicodeStyleEngine.activeLiveStyleId)
        // Turning the style off also shows a toast.
        assertEquals("Text style off", ShadowToast.getTextOfLatestToast())

        strip.showStyles("") // nothing typed: chips only toggle the live style
        applied = null
        // With empty text, the chip only toggles the live style, so applied stays null.
        chips.getChildAt(1).performClick()
        assertNull(applied)
        assertTrue(UnicodeStyleEngine.isLiveStyleActive)
        chips.getChildAt(1).performClick()
        assertFalse(UnicodeStyleEngine.isLiveStyleActive)
        strip.findViewById<android.view.View>(com.leanbitlab.leantype.R.id.style_strip_close).performClick()
        // The fraktur tap, the plain tap, the two toggles and the close button each dismissed
        // once, making five.
        assertEquals(5, dismissed)
    }
}
