/*
 * Renders one of two settings fragments, picked by which constructor built the object: a flat run
 * of colored badge chips from a BadgeInfo list, or a sound balance category with four volume
 * sliders. Each constructor stores its argument in the untyped subject and sets classId to match.
 * invoke then casts subject back according to classId, so the two fields must always be set
 * together.
 */
package helium314.keyboard.settings.screens

import android.content.Context
import android.media.AudioManager
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import helium314.keyboard.settings.preferences.PreferenceCategory
import helium314.keyboard.settings.preferences.SliderPreference
import com.leanbitlab.leantype.R

// classId 0 renders the badge chips, any other value the sound balance sliders
private class AppQuirksContent {

    private val classId: Int
    private val subject: Any

    constructor(badges: List<BadgeInfo>) {
        this.classId = 0
        this.subject = badges
    }

    constructor(context: Context) {
        this.classId = 1
        this.subject = context
    }

    @Composable
    fun invoke() {
        when (classId) {
            0 -> {
                // The cast relies on classId 0 coming only from the List<BadgeInfo> constructor;
                // element types are not checked at run time.
                @Suppress("UNCHECKED_CAST")
                val badges = subject as List<BadgeInfo>
                for (badge in badges) {
                    // The chips are emitted straight into the caller's layout with no container,
                    // so their arrangement depends on where invoke is called.
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = badge.containerColor,
                        contentColor = badge.contentColor
                    ) {
                        AppQuirksBadgeLambda(badge)
                    }
                }
            }
            else -> {
                val context = subject as Context
                Column {
                    PreferenceCategory(stringResource(R.string.prefs_sound_balance_category))

                    // Each slider spans 0 to 1.5 with a default of 1. The description turns the
                    // value into a truncated percent, so 0.755 shows "75%" and 1.5 shows "150%".
                    val max = 1.5f
                    // On every change the slider plays the matching system keypress effect at the
                    // new value, so the user hears the level. The other three sliders repeat this
                    // with their own key and effect.
                    SliderPreference(title = stringResource(R.string.prefs_sound_vol_space), key = "sound_vol_space", description = { "${(it * 100).toInt()}%" }, default = 1f, range = 0f..max, onValueChange = { (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR, it) })
                    SliderPreference(title = stringResource(R.string.prefs_sound_vol_delete), key = "sound_vol_delete", description = { "${(it * 100).toInt()}%" }, default = 1f, range = 0f..max, onValueChange = { (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).playSoundEffect(AudioManager.FX_KEYPRESS_DELETE, it) })
                    SliderPreference(title = stringResource(R.string.prefs_sound_vol_enter), key = "sound_vol_enter", description = { "${(it * 100).toInt()}%" }, default = 1f, range = 0f..max, onValueChange = { (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).playSoundEffect(AudioManager.FX_KEYPRESS_RETURN, it) })
                    SliderPreference(title = stringResource(R.string.prefs_sound_vol_modifiers), key = "sound_vol_modifiers", description = { "${(it * 100).toInt()}%" }, default = 1f, range = 0f..max, onValueChange = { (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, it) })
                }
            }
        }
    }
}
