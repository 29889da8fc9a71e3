package helium314.keyboard.latin.gif

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.navigation.NavDeepLink
import coil.memory.MemoryCache
import com.leanbitlab.leantype.R

/**
 * Deferred actions selected by [kind]: 0 builds the image memory cache, 1 opens the
 * GIF plugin's main activity, anything else creates a deep link from the given pattern.
 */
internal class GifImageLoaderAction(
    private val kind: Int,
    private val value: Any,
) : Function0<Any> {
    /**
     * value must match kind: a Context for 0 and 1, a String otherwise, or the cast throws.
     */
    override fun invoke(): Any = when (kind) {
        0 -> {
            val ctx = value as Context
            // fixed 8 MiB cap instead of a share of available memory
            MemoryCache.Builder(ctx.applicationContext)
                .maxSizePercent(0.0)
                .maxSizeBytes(8 shl 20)
                .build()
        }
        1 -> {
            val ctx = value as Context
            Intent().apply {
                component = ComponentName("com.leanbitlab.leantype.gif",
                    "com.leanbitlab.leantype.gif.MainActivity")
                // NEW_TASK is required when ctx is not an Activity, such as a service context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.also { intent ->
                try { ctx.startActivity(intent) }
                catch (_: Exception) {
                    // A missing plugin makes startActivity throw; show a short message instead of
                    // crashing.
                    Toast.makeText(ctx, R.string.gif_error_unavailable,
                        Toast.LENGTH_SHORT).show()
                }
            }
            // Yield Unit so every branch returns a value of type Any.
            Unit
        }
        else -> NavDeepLink(value as String)
    }
}
