/*
 * Routes key events to a CJK engine from CjkPluginLoader when the subtype looks Chinese or
 * Japanese, and mirrors the engine's state into the editor and a candidate-strip listener. onEvent
 * turns each event into a keysym and modifier mask and feeds it to processKey.
 * syncStateWithInputConnection then commits any pending text, updates the composing text and
 * drives the listener. isComposing is the shared state: the sync step sets it, and
 * clearComposition resets it when the selection moves away or the input view finishes. The locale
 * is pushed to the engine only when the locale or the engine instance changes.
 */
package helium314.keyboard.latin.cjk

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import helium314.keyboard.event.Event
import helium314.keyboard.latin.RichInputMethodSubtype
import helium314.keyboard.latin.utils.Log

/**
 * Manages CJK input engine sessions and routes key events to the CJK engine.
 */
class CjkInputManager private constructor(private val context: Context) {

    /**
     * True while the engine last reported a preedit or candidates; any code in the module may also
     * set it.
     */
    var isComposing: Boolean = false
        internal set

    interface CjkUiListener {
        fun onUpdateCandidates(candidates: List<CjkCandidate>, selectedIndex: Int, preedit: String)
        fun onClearCandidates()
        fun onSetCandidateStripVisibility(visible: Boolean)
    }

    private var uiListener: CjkUiListener? = null

    fun setUiListener(listener: CjkUiListener?) {
        uiListener = listener
    }

    companion object {
        private const val TAG = "CjkInputManager"
        /**
         * Sentinel for pickedLatinPunctuation meaning no popup punctuation send is in progress.
         */
        private const val NONE = -2

        @Volatile
        private var instance: CjkInputManager? = null

        /**
         * Double-checked locking on a volatile field, keeping the application context so the
         * singleton does not hold a shorter-lived context.
         */
        fun getInstance(context: Context): CjkInputManager =
            instance ?: synchronized(this) {
                instance ?: CjkInputManager(context.applicationContext).also { instance = it }
            }

        /**
         * Holds a code point only for the duration of send.run inside sendPopupKey.
         */
        var pickedLatinPunctuation: Int = NONE
            private set

        /**
         * Records ',' picked from the popup of 、 (0x3001) or '.' from 。 (0x3002), so onEvent
         * running inside send can recognize it; the finally block resets it even if send throws.
         */
        fun sendPopupKey(parentCode: Int?, code: Int, send: Runnable) {
            if ((parentCode == 0x3001 && code == ','.code) ||
                (parentCode == 0x3002 && code == '.'.code)
            ) {
                pickedLatinPunctuation = code
            }
            try {
                send.run()
            } finally {
                pickedLatinPunctuation = NONE
            }
        }
    }

    /**
     * Called when a physical or soft key event occurs.
     * Returns true if the CJK engine consumed the event.
     */
    fun onEvent(event: Event, ic: InputConnection?, subtype: RichInputMethodSubtype?): Boolean {
        // Events under non-CJK subtypes go to normal handling untouched.
        if (!isCjkSubtypeActive(subtype)) return false

        val engine = CjkPluginLoader.getEngine(context) ?: run {
            Log.w(TAG, "onEvent: CJK subtype active (${subtype?.locale}) but engine is not available")
            return false
        }

        val locale = subtype?.locale?.language?.lowercase() ?: "zh"
        // Compares the engine instance too, so a reloaded engine gets its locale again;
        // onFinishInputView nulls activeLocale to force a resend.
        if (activeLocale != locale || localeEngine != engine) {
            engine.setLocale(locale)
            activeLocale = locale
            localeEngine = engine
        }

        // Japanese only: the Latin punctuation from the popup is never sent to the engine, so the
        // key handler inserts ',' or '.' itself.
        if (locale == "ja" && event.codePoint == pickedLatinPunctuation) {
            if (isComposing) {
                // Latin punctuation picked from the popup of 、/。 while composing: commit, then let it through
                engine.processKey(KeycodeTranslator.XK_RETURN, 0)
                syncStateWithInputConnection(engine, ic)
                clearComposition(ic)
                return false
            }
            // Nothing composing: let normal punctuation handling run
            return false
        }

        val keysym = KeycodeTranslator.toKeysym(event)
        // Zero means toKeysym found no mapping.
        if (keysym == 0) return false

        val metaState = event.metaState
        // Uppercase letters may arrive without shift in metaState, so shift is added: 'A' with
        // metaState 0 gives mask MASK_SHIFT.
        val isUpper = event.codePoint in 'A'.code..'Z'.code
        val modifiers = if (isUpper) {
            KeycodeTranslator.getModifierMask(metaState or KeycodeTranslator.MASK_SHIFT)
        } else {
            KeycodeTranslator.getModifierMask(metaState)
        }

        val consumed = engine.processKey(keysym, modifiers)
        Log.d(TAG, "onEvent: keysym=0x${keysym.toString(16)}, consumed=$consumed, isComposing=$isComposing")
        if (consumed) {
            syncStateWithInputConnection(engine, ic)
            return true
        }

        // Engine didn't consume it but we have active composition;
        // sync state and let raw key through
        if (isComposing) {
            syncStateWithInputConnection(engine, ic)
        }
        return false
    }

    /**
     * Last locale pushed via setLocale and the engine it was pushed to.
     */
    private var activeLocale: String? = null
    private var localeEngine: ICjkEngine? = null

    /**
     * Editor text is finished only when composing and an InputConnection is given; the candidate
     * strip is always cleared and hidden.
     */
    fun clearComposition(ic: InputConnection? = null) {
        val engine = CjkPluginLoader.getEngine(context)
        engine?.clearComposition()
        if (isComposing && ic != null) {
            // Don't use setComposingText("") to avoid deletion in guest apps.
            ic.finishComposingText()
        }
        isComposing = false
        uiListener?.onClearCandidates()
        uiListener?.onSetCandidateStripVisibility(false)
    }

    /**
     * Commit is written before the context is read. With preedit "ni|hao" the editor shows "nihao"
     * and the strip is updated. With no preedit or candidates but a prior composition and no
     * commit, the composing text is emptied and finished. If a commit arrived, the span is just
     * finished.
     */
    private fun syncStateWithInputConnection(engine: ICjkEngine, ic: InputConnection?) {
        val commit = engine.getCommit()
        if (!commit.isNullOrEmpty()) {
            ic?.commitText(commit, 1)
        }

        val cjkContext = engine.getContext()
        if (cjkContext != null && (cjkContext.preedit.isNotEmpty() || cjkContext.candidates.isNotEmpty())) {
            isComposing = true
            if (cjkContext.preedit.isNotEmpty()) {
                // The '|' is removed only from editor text; the listener receives the unmodified
                // preedit.
                ic?.setComposingText(cjkContext.preedit.replace("|", ""), 1)
            }
            uiListener?.onSetCandidateStripVisibility(true)
            uiListener?.onUpdateCandidates(cjkContext.candidates, cjkContext.selectedIndex, cjkContext.preedit)
        } else {
            val wasComposing = isComposing
            isComposing = false
            if (commit.isNullOrEmpty() && wasComposing) {
                ic?.setComposingText("", 1)
                ic?.finishComposingText()
            } else if (!commit.isNullOrEmpty()) {
                ic?.finishComposingText()
            }
            uiListener?.onClearCandidates()
            uiListener?.onSetCandidateStripVisibility(false)
        }
    }

    /**
     * Checked in order: a "CjkEngine" extra value, then language zh or ja, then a layout name
     * containing pinyin, wubi or romaji.
     */
    fun isCjkSubtypeActive(subtype: RichInputMethodSubtype?): Boolean {
        if (subtype == null) return false
        if (subtype.rawSubtype.containsExtraValueKey("CjkEngine")) {
            return true
        }
        val locale = subtype.locale.language.lowercase()
        if (locale == "zh" || locale == "ja") return true
        val layout = subtype.mainLayoutName.lowercase()
        if (layout.contains("pinyin") || layout.contains("wubi") || layout.contains("romaji")) return true
        return false
    }

    fun onStartInputView(editorInfo: EditorInfo?, restarting: Boolean) {
        // Intentional no-op: composition is kept when input view starts.
    }

    /**
     * Destroys the engine session on every finish, whether composing or not.
     */
    fun onFinishInputView(finishingInput: Boolean, ic: InputConnection? = null) {
        if (isComposing) {
            clearComposition(ic)
        }
        uiListener?.onSetCandidateStripVisibility(false)
        val engine = CjkPluginLoader.getEngine(context)
        engine?.destroySession()
        activeLocale = null
    }

    /**
     * A non-empty selection clears composition. A collapsed cursor outside a valid span also
     * clears it: span [5,9] with the cursor at 10 clears. A negative span start skips the span
     * check.
     */
    fun onUpdateSelection(oldSelStart: Int, oldSelEnd: Int, newSelStart: Int, newSelEnd: Int, composingSpanStart: Int, composingSpanEnd: Int, ic: InputConnection? = null) {
        if (!isComposing) return
        if (newSelStart != newSelEnd) {
            Log.d(TAG, "Selection range active ($newSelStart, $newSelEnd); clearing CJK composition")
            clearComposition(ic)
            return
        }
        if (composingSpanStart >= 0 && composingSpanEnd >= composingSpanStart) {
            if (newSelStart < composingSpanStart || newSelEnd > composingSpanEnd) {
                Log.d(TAG, "Cursor moved outside composing span ($newSelStart not in [$composingSpanStart, $composingSpanEnd]); clearing CJK composition")
                clearComposition(ic)
            }
        }
    }

    /**
     * Returns false if no engine exists or it rejects the index; on success the sync step may
     * commit text and close the strip.
     */
    fun selectCandidate(index: Int, ic: InputConnection?): Boolean {
        val engine = CjkPluginLoader.getEngine(context) ?: return false
        if (engine.selectCandidate(index)) {
            syncStateWithInputConnection(engine, ic)
            return true
        }
        return false
    }
}
