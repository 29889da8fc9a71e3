package helium314.keyboard.latin.settings

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import helium314.keyboard.latin.utils.prefs
import java.io.File

/** The keyboard's settings: the values read from the preferences, read again when one changes. */
class Settings private constructor(context: Context) : SharedPreferences.OnSharedPreferenceChangeListener {
    private val context = context.applicationContext
    private val prefs = this.context.prefs()
    @Volatile
    private var values = SettingsValues(this.context, prefs)

    init {
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        values = SettingsValues(context, prefs)
    }

    /** The font the user chose for the keyboard, a file in the app's files; null for the system font. */
    fun getCustomTypeface(): Typeface? =
        File(context.filesDir, CUSTOM_FONT_FILE).takeIf { it.isFile }?.let { runCatching { Typeface.createFromFile(it) }.getOrNull() }

    companion object {
        const val PREF_GIF_ENABLED = "pref_gif_enabled"
        private const val CUSTOM_FONT_FILE = "custom_font"

        @Volatile
        private var instance: Settings? = null

        /** Reads the settings of the keyboard in [context]; the keyboard does it when it starts. */
        @JvmStatic
        fun init(context: Context) {
            instance?.let { it.prefs.unregisterOnSharedPreferenceChangeListener(it) }
            instance = Settings(context)
        }

        @JvmStatic
        fun getInstance(): Settings? = instance

        /** The current values; only while the keyboard's settings are read. */
        @JvmStatic
        fun getValues(): SettingsValues = checkNotNull(instance) { "settings not initialized" }.values

        /** Providers are enabled until the user turns them off. */
        @JvmStatic
        fun isGifProviderEnabled(prefs: SharedPreferences, providerId: String) =
            prefs.getBoolean("pref_gif_provider_enabled_$providerId", true)

        @JvmStatic
        fun setGifProviderEnabled(prefs: SharedPreferences, providerId: String, enabled: Boolean) =
            prefs.edit().putBoolean("pref_gif_provider_enabled_$providerId", enabled).apply()
    }
}
