package helium314.keyboard.settings

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Short messages to the user about the result of what they started. */
object FeedbackManager {
    @JvmStatic
    fun message(context: Context, @StringRes resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
