package helium314.keyboard.latin.settings

import android.content.SharedPreferences

/** The keyboard's settings. */
class Settings {
    companion object {
        const val PREF_GIF_ENABLED = "pref_gif_enabled"

        /** Providers are enabled until the user turns them off. */
        @JvmStatic
        fun isGifProviderEnabled(prefs: SharedPreferences, providerId: String) =
            prefs.getBoolean("pref_gif_provider_enabled_$providerId", true)
    }
}
