package helium314.keyboard.latin

import android.inputmethodservice.InputMethodService

/** The input method service: the keyboard, as Android starts it. */
class LatinIME : InputMethodService() {
    override fun onCreate() {
        super.onCreate()
        sInstance = this
    }

    override fun onDestroy() {
        if (sInstance === this) sInstance = null
        super.onDestroy()
    }

    companion object {
        /** The running keyboard, while it runs. */
        @JvmStatic
        var sInstance: LatinIME? = null
    }
}
