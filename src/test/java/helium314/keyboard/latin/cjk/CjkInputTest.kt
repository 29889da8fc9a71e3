/*
 * Robolectric tests that drive the keyboard service as the system would: through its InputMethod
 * interface, against a real EditText, with the CJK mock plugin enabled. setUp resets the
 * per-process CjkInputManager and the plugin loader. It then gives the service window a token,
 * starts input on the editor's connection and switches to a pinyin subtype. Tests type key codes,
 * read the candidate strip from the service window, and check both the composing text and the
 * committed text in the editor. After each batch of keys, the main looper is idled so that posted
 * work finishes before the assertions.
 */
package helium314.keyboard.latin.cjk

import android.app.Activity
import android.inputmethodservice.InputMethodService
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.view.inputmethod.InputMethodSubtype
import android.widget.EditText
import android.widget.TextView
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.LatinIME
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class CjkInputTest {
    private lateinit var ime: LatinIME
    private lateinit var editor: EditText
    private lateinit var inputMethod: InputMethod // how the system talks to the keyboard

    /**
     * The language tag uses hyphens, so zh_CN becomes zh-CN. The extra value names the layout and,
     * for CJK, the engine.
     */
    private fun subtype(locale: String, extra: String) = InputMethodSubtype.InputMethodSubtypeBuilder()
        .setSubtypeLocale(locale).setLanguageTag(locale.replace('_', '-')).setSubtypeMode("keyboard").setSubtypeExtraValue(extra).build()

    @Before
    fun setUp() {
        // the manager is one per process; a new test is a new process
        CjkInputManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        CjkPluginLoader.release()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        editor = EditText(activity)
        activity.setContentView(editor)
        ime = Robolectric.buildService(LatinIME::class.java).create().get()
        CjkPluginLoader.setMockEnabled(ime, true)
        // the host starts input on the editor's connection
        val editorInfo = EditorInfo()
        val ic = editor.onCreateInputConnection(editorInfo)
        inputMethod = ime.onCreateInputMethodInterface() as InputMethod
        // the system gives the keyboard's window its token (attachToken needs the window manager)
        val window = InputMethodService::class.java.getDeclaredField("mWindow").apply { isAccessible = true }.get(ime)
        // setToken is not public, so it is called through reflection with a new Binder.
        window.javaClass.getDeclaredMethod("setToken", android.os.IBinder::class.java).apply { isAccessible = true }.invoke(window, android.os.Binder())
        // Input starts on the editor before the subtype switch, so a connection is already in
        // place when pinyin is selected.
        inputMethod.startInput(ic, editorInfo)
        inputMethod.changeInputMethodSubtype(subtype("zh_CN", "KeyboardLayoutSet=MAIN:pinyin,CjkEngine=pinyin"))
    }

    @After
    fun tearDown() = ime.onDestroy()

    /**
     * Returns, in order, whether onKeyDown handled each key, then idles the main looper so posted
     * strip updates run.
     */
    private fun type(vararg keyCodes: Int) = keyCodes.map { ime.onKeyDown(it, KeyEvent(KeyEvent.ACTION_DOWN, it)) }
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Each letter maps to its KEYCODE_ name; for example, 'n' maps to KEYCODE_N.
     */
    private fun letters(word: String) = type(*word.map { KeyEvent.keyCodeFromString("KEYCODE_" + it.uppercaseChar()) }.toIntArray())

    // the strip in the keyboard's window, where the service shows it
    private val strip get() = ime.window.findViewById<View>(R.id.cjk_strip_preedit).parent as CjkCandidateStripView

    private fun candidates(): List<String> {
        val container = strip.findViewById<ViewGroup>(R.id.cjk_strip_candidates_container)
        // Reads the text of every candidate cell in child order.
        return (0 until container.childCount).map { container.getChildAt(it).findViewById<TextView>(R.id.cjk_candidate_text).text.toString() }
    }

    private fun preedit() = strip.findViewById<TextView>(R.id.cjk_strip_preedit)

    @Test
    fun typedPinyinComposesAndSpaceCommitsTheTopCandidate() {
        // Every letter must be consumed by the engine rather than passed on.
        assertTrue(letters("nihao").all { it })
        assertEquals("[nihao]", preedit().text.toString())
        assertEquals(listOf("你好", "拟好"), candidates())
        assertEquals("nihao", editor.text.toString()) // the preedit as composing text
        type(KeyEvent.KEYCODE_SPACE)
        assertEquals("你好", editor.text.toString())
        // Committing ends the composition, and the strip hides.
        assertEquals(View.GONE, strip.visibility)
    }

    @Test
    fun digitsAndTapsPickCandidatesBackspaceEditsEnterCommitsRaw() {
        letters("ni")
        // While "ni" is composing, the digit picks a candidate instead of typing 2.
        type(KeyEvent.KEYCODE_2)
        assertEquals("泥", editor.text.toString())
        letters("hao")
        // Clicking the third candidate cell commits it after the text already in the editor.
        strip.findViewById<ViewGroup>(R.id.cjk_strip_candidates_container).getChildAt(2).performClick()
        assertEquals("泥毫", editor.text.toString())
        letters("women")
        type(KeyEvent.KEYCODE_DEL)
        // Backspace removes the last pinyin letter from the preedit, not from the editor.
        assertEquals("[wome]", preedit().text.toString())
        // Enter commits the preedit letters as typed.
        type(KeyEvent.KEYCODE_ENTER)
        assertEquals("泥毫wome", editor.text.toString())
    }

    @Test
    fun movingTheCursorOutOrLeavingTheFieldDropsTheComposition() {
        letters("ni")
        type(KeyEvent.KEYCODE_SPACE)
        letters("ta") // composing "你[ta]", the span is 1..3
        // The new cursor at 2 is still inside the composing span 1..3, so the composition stays.
        ime.onUpdateSelection(3, 3, 2, 2, 1, 3)
        assertTrue(CjkInputManager.getInstance(ime).isComposing)
        // A cursor at 0 is outside the span, so the composition is dropped and the strip hides.
        ime.onUpdateSelection(3, 3, 0, 0, 1, 3)
        assertFalse(CjkInputManager.getInstance(ime).isComposing)
        assertEquals(View.GONE, strip.visibility)
        letters("de")
        assertTrue(CjkInputManager.getInstance(ime).isComposing)
        // Leaving the input view also drops the composition.
        ime.onFinishInputView(true)
        assertFalse(CjkInputManager.getInstance(ime).isComposing)
    }

    @Test
    fun englishSubtypeOrNoEngineLetKeysThrough() {
        inputMethod.changeInputMethodSubtype(subtype("en_US", "KeyboardLayoutSet=MAIN:qwerty"))
        // Under the English subtype the manager does not consume the event, and the service
        // reports the key as unhandled.
        assertFalse(CjkInputManager.getInstance(ime).onEvent(helium314.keyboard.event.Event(KeyEvent.KEYCODE_N, 'n'.code, 0), null, null))
        assertEquals(listOf(false), type(KeyEvent.KEYCODE_N))
        inputMethod.changeInputMethodSubtype(subtype("zh_CN", "KeyboardLayoutSet=MAIN:pinyin,CjkEngine=pinyin"))
        // Back on pinyin, turning off the mock and releasing the loader leaves no engine, so keys
        // pass through again.
        CjkPluginLoader.setMockEnabled(ime, false)
        CjkPluginLoader.release()
        assertEquals(listOf(false), type(KeyEvent.KEYCODE_N))
    }

    @Test
    fun aCommaPickedFromTheIdeographicCommaPopupPassesAsLatinWhileComposingJapanese() {
        inputMethod.changeInputMethodSubtype(subtype("ja_JP", "KeyboardLayoutSet=MAIN:romaji"))
        letters("ta")
        var passed: Boolean? = null
        // The onEvent call runs inside sendPopupKey, so the comma arrives as a popup pick, and its
        // result is kept in passed.
        CjkInputManager.sendPopupKey(0x3001, ','.code) {
            passed = CjkInputManager.getInstance(ime).onEvent(helium314.keyboard.event.Event(KeyEvent.KEYCODE_COMMA, ','.code, 0), ime.currentInputConnection, helium314.keyboard.latin.RichInputMethodSubtype(subtype("ja_JP", "KeyboardLayoutSet=MAIN:romaji")))
        }
        assertEquals(false, passed)
        assertEquals("ta", editor.text.toString()) // the composition was committed first
        // Passing the comma through also ends composing.
        assertFalse(CjkInputManager.getInstance(ime).isComposing)
    }
}
