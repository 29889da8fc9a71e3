package helium314.keyboard.latin.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences

/** The app's default preferences. */
fun Context.prefs(): SharedPreferences = getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)

/** The activity this context belongs to, or null. */
fun Context.getActivity(): Activity? {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

object DeviceProtectedUtils {
    /** The same store as [prefs], so a value written through one is read through the other. */
    @JvmStatic
    fun getSharedPreferences(context: Context): SharedPreferences = context.prefs()
}
