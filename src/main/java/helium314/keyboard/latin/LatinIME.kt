/*
 * Runs the input method service. onCreate sets up the settings, reads the subtypes from the method
 * XML, makes the first one current, builds the dictionary facilitator and connects the CJK manager
 * to a UI listener. Key-downs go to the CJK manager first, and a key it consumes stops there.
 * Selection updates and the end of the input view are passed on with the current input connection.
 * The lateinit fields are only set in onCreate, so every other override relies on it having run.
 */
package helium314.keyboard.latin

import android.inputmethodservice.InputMethodService
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodSubtype
import com.leanbitlab.leantype.R
import helium314.keyboard.event.Event
import helium314.keyboard.latin.cjk.CjkCandidate
import helium314.keyboard.latin.cjk.CjkCandidateStripView
import helium314.keyboard.latin.cjk.CjkInputManager
import helium314.keyboard.latin.inputlogic.InputLogic
import helium314.keyboard.latin.settings.Settings
import org.xmlpull.v1.XmlPullParser

/** The input method service: the keyboard, as Android starts it. */
class LatinIME : InputMethodService() {
    /**
     * Built in onCreate over the distinct locales of all declared subtypes.
     */
    lateinit var dictionaryFacilitator: DictionaryFacilitator
    @JvmField
    val mInputLogic = InputLogic()
    @JvmField
    val mHandler = UIHandler()

    private lateinit var subtypes: List<InputMethodSubtype>
    private lateinit var currentSubtype: RichInputMethodSubtype
    private lateinit var cjkInputManager: CjkInputManager
    /**
     * Null until the system asks for the candidates view, so listener calls before then change
     * nothing.
     */
    private var candidateStrip: CjkCandidateStripView? = null

    // the candidate strip shows what the CJK engine composes
    private val cjkUiListener = object : CjkInputManager.CjkUiListener {
        override fun onUpdateCandidates(candidates: List<CjkCandidate>, selectedIndex: Int, preedit: String) {
            candidateStrip?.update(candidates, selectedIndex, preedit)
        }

        override fun onClearCandidates() {
            candidateStrip?.clear()
        }

        override fun onSetCandidateStripVisibility(visible: Boolean) {
            setCandidatesViewShown(visible)
            // Both the service's candidates area and the strip itself are toggled, so the strip
            // hides even when the area stays.
            candidateStrip?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set before Settings.init, so the instance is already visible while the settings are
        // read.
        sInstance = this
        Settings.init(this)
        subtypes = readSubtypes()
        // The XML must declare at least one subtype with a locale, or first() throws.
        currentSubtype = RichInputMethodSubtype(subtypes.first())
        // Two subtypes with the locale en_US but different layouts give one locale here, so the
        // facilitator gets each locale once.
        dictionaryFacilitator = DictionaryFacilitator(this, subtypes.map { RichInputMethodSubtype(it).locale }.distinct())
        cjkInputManager = CjkInputManager.getInstance(this)
        cjkInputManager.setUiListener(cjkUiListener)
    }

    override fun onDestroy() {
        cjkInputManager.setUiListener(null)
        // Cleared only if it still points here, so a newer instance that replaced it keeps its
        // reference.
        if (sInstance === this) sInstance = null
        super.onDestroy()
    }

    override fun onCreateCandidatesView(): View = CjkCandidateStripView(this).also { strip ->
        strip.onCandidateClickListener = { index -> cjkInputManager.selectCandidate(index, currentInputConnection) }
        candidateStrip = strip
    }

    override fun onCurrentInputMethodSubtypeChanged(newSubtype: InputMethodSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype)
        // Wrapped so that key events passed to the CJK manager carry this subtype's locale and
        // layout.
        currentSubtype = RichInputMethodSubtype(newSubtype)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // a key the CJK engine takes is not passed on
        if (cjkInputManager.onEvent(Event.fromKeyEvent(event), currentInputConnection, currentSubtype)) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onUpdateSelection(oldSelStart: Int, oldSelEnd: Int, newSelStart: Int, newSelEnd: Int, candidatesStart: Int, candidatesEnd: Int) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd)
        cjkInputManager.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd, currentInputConnection)
    }

    override fun onFinishInputView(finishingInput: Boolean) {
        cjkInputManager.onFinishInputView(finishingInput, currentInputConnection)
        super.onFinishInputView(finishingInput)
    }

    /** The keyboard's subtypes, as res/xml/method.xml declares them. */
    private fun readSubtypes(): List<InputMethodSubtype> {
        val result = mutableListOf<InputMethodSubtype>()
        val parser = resources.getXml(R.xml.method)
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Every event other than the start of a subtype tag is skipped, including end tags
                // and text.
                if (parser.eventType != XmlPullParser.START_TAG || parser.name != "subtype") continue
                // A subtype tag without a locale attribute is left out of the list entirely.
                val locale = parser.getAttributeValue(ANDROID_NAMESPACE, "imeSubtypeLocale") ?: continue
                // A locale of en_US gives the language tag en-US; a missing mode becomes keyboard
                // and a missing extra value the empty string.
                result.add(InputMethodSubtype.InputMethodSubtypeBuilder()
                    .setSubtypeLocale(locale)
                    .setLanguageTag(locale.replace('_', '-'))
                    .setSubtypeMode(parser.getAttributeValue(ANDROID_NAMESPACE, "imeSubtypeMode") ?: "keyboard")
                    .setSubtypeExtraValue(parser.getAttributeValue(ANDROID_NAMESPACE, "imeSubtypeExtraValue") ?: "")
                    .build())
            }
        } finally {
            // The parser is closed even when reading throws.
            parser.close()
        }
        return result
    }

    /** Posts work for the keyboard's UI thread. */
    class UIHandler : Handler(Looper.getMainLooper()) {
        fun postUpdateSuggestionStrip(inputStyle: Int) {
            // The input style travels in the message's arg1, and arg2 is 0.
            sendMessage(obtainMessage(MSG_UPDATE_SUGGESTION_STRIP, inputStyle, 0))
        }
    }

    companion object {
        private const val ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android"
        private const val MSG_UPDATE_SUGGESTION_STRIP = 1

        /** The running keyboard, while it runs. */
        @JvmStatic
        var sInstance: LatinIME? = null
    }
}
