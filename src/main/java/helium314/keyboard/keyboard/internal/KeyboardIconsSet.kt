package helium314.keyboard.keyboard.internal

import android.content.Context
import android.graphics.drawable.Drawable
import com.leanbitlab.leantype.R

/** The keyboard's icons, by name. */
class KeyboardIconsSet {
    private val iconIds = mapOf("CLOSE_HISTORY" to R.drawable.ic_close)

    /** A new drawable of the icon [name], or null for a name the set does not have. */
    fun getNewDrawable(context: Context, name: String): Drawable? = iconIds[name]?.let { context.getDrawable(it) }

    companion object {
        val instance = KeyboardIconsSet()
    }
}
