package helium314.keyboard.latin.gif

import android.content.SharedPreferences

import androidx.core.content.edit

import com.leanbitlab.leantype.gif.IGifEngine

/**
 * Shared lambda: class id 0 resolves the provider of a connected engine for a [GifPickerView],
 * any other id stores the auto-correct aggressiveness derived from a threshold value.
 */
internal class GifPickerOpenLambda(private val classId: Int, private val captured: Any) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            // Class id 0 expects the captured value to be a GifPickerView and the argument to be
            // an IGifEngine.
            0 -> (captured as GifPickerView).resolveProvider(p1 as IGifEngine)
            else -> (captured as SharedPreferences).let { p ->
                val threshold = p1 as Float
                val more = p.getBoolean("more_auto_correction", false)
                // A negative threshold wins over the flag: -1f gives 4, more gives 3, 0.18f gives
                // 1 and 0.1f gives 2.
                val aggressiveness = if (threshold < 0f) 4 else if (more) 3 else if (threshold >= 0.18f) 1 else 2
                p.edit { putInt("auto_correct_aggressiveness", aggressiveness) }
                // Unit is returned because Function1 needs a result.
                Unit
            }
        }
}
