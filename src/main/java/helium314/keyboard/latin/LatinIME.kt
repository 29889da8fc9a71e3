package helium314.keyboard.latin

import android.inputmethodservice.InputMethodService
import android.os.Handler
import android.os.Looper
import com.leanbitlab.leantype.R
import helium314.keyboard.latin.inputlogic.InputLogic
import org.xmlpull.v1.XmlPullParser
import java.util.Locale

/** The input method service: the keyboard, as Android starts it. */
class LatinIME : InputMethodService() {
    lateinit var dictionaryFacilitator: DictionaryFacilitator
    @JvmField
    val mInputLogic = InputLogic()
    @JvmField
    val mHandler = UIHandler()

    override fun onCreate() {
        super.onCreate()
        sInstance = this
        dictionaryFacilitator = DictionaryFacilitator(this, subtypeLocales())
    }

    override fun onDestroy() {
        if (sInstance === this) sInstance = null
        super.onDestroy()
    }

    /** The locales of the keyboard's subtypes, as res/xml/method.xml declares them. */
    private fun subtypeLocales(): List<Locale> {
        val locales = mutableListOf<Locale>()
        val parser = resources.getXml(R.xml.method)
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG || parser.name != "subtype") continue
                val tag = parser.getAttributeValue(ANDROID_NAMESPACE, "imeSubtypeLocale") ?: continue
                val locale = Locale.forLanguageTag(tag.replace('_', '-'))
                if (locale !in locales) locales.add(locale)
            }
        } finally {
            parser.close()
        }
        return locales
    }

    /** Posts work for the keyboard's UI thread. */
    class UIHandler : Handler(Looper.getMainLooper()) {
        fun postUpdateSuggestionStrip(inputStyle: Int) {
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
