package helium314.keyboard.latin.utils

import android.content.res.Resources

fun dpToPx(dp: Int, resources: Resources): Float = dp * resources.displayMetrics.density
