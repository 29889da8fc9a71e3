package helium314.keyboard.latin.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import helium314.keyboard.latin.utils.prefs
import kotlin.math.absoluteValue
import kotlin.random.Random

/**
 * Plays the keypress sounds of the chosen pack through a SoundPool, shaped by the sound
 * preferences: pitch scale, random pitch, stereo pan and dynamic velocity.
 */
class CustomSoundManager private constructor(context: Context) {
    private val context = context.applicationContext
    private val prefs = this.context.prefs()
    private val soundPool = SoundPool.Builder()
        .setMaxStreams(4)
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
        .build()
    private val soundIds = HashMap<String, List<Int>>()
    private var soundPack = prefs.getString("keypress_sound_style", SYSTEM) ?: SYSTEM

    fun setSoundPack(pack: String) {
        soundPack = pack
    }

    /** Plays a sound of [pack] at the stored volume, its pitch scaled by [pitchScale]. */
    fun previewSound(pack: String, pitchScale: Float = prefs.getFloat("sound_pitch_scale", 1f)) {
        play(pack, prefs.getFloat("keypress_sound_volume", -0.01f), pitchScale, 0.5f, 0)
    }

    /**
     * Plays the sound of key [code] in the current pack; [pitch] is the key's relative pitch (0.5
     * neutral), which also places it left or right when stereo pan is on. A negative [volume] means
     * full volume. Returns false when the pack has no sound to play, so the caller can fall back to
     * the system click.
     */
    fun playSound(volume: Float, pitch: Float, code: Int): Boolean =
        play(soundPack, volume, prefs.getFloat("sound_pitch_scale", 1f) * (0.5f + pitch), pitch, code)

    private fun play(pack: String, volume: Float, rate: Float, position: Float, code: Int): Boolean {
        val ids = soundIds.getOrPut(pack) {
            if (pack == SYSTEM) emptyList()
            else SoundPackImporter.getPackSoundFiles(context, pack).map { soundPool.load(it.absolutePath, 1) }
        }
        if (ids.isEmpty()) return false
        var gain = if (volume < 0f) 1f else volume
        if (prefs.getBoolean("sound_dynamic_velocity", false)) gain *= Random.nextDouble(0.8, 1.0).toFloat()
        var finalRate = rate
        if (prefs.getBoolean("sound_random_pitch", true)) finalRate *= Random.nextDouble(0.96, 1.04).toFloat()
        val pan = prefs.getBoolean("sound_stereo_pan", true)
        val left = if (pan) gain * (2f * (1f - position)).coerceAtMost(1f) else gain
        val right = if (pan) gain * (2f * position).coerceAtMost(1f) else gain
        return soundPool.play(ids[code.absoluteValue % ids.size], left, right, 1, 0, finalRate.coerceIn(0.5f, 2f)) != 0
    }

    companion object {
        private const val SYSTEM = "system"
        @Volatile
        private var instance: CustomSoundManager? = null

        @JvmStatic
        fun getInstance(context: Context): CustomSoundManager = synchronized(this) {
            instance?.takeIf { it.context === context.applicationContext }
                ?: CustomSoundManager(context).also { instance = it }
        }
    }
}
