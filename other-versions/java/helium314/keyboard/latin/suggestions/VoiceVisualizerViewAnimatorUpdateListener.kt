/*
 * Animates a voice visualizer view frame by frame. Each frame sets the view's phase, eases its
 * smoothed audio level toward the provider's reading while recording, and invalidates the view,
 * throttling redraws only during quiet recording.
 */
package helium314.keyboard.latin.suggestions

import android.animation.ValueAnimator
import android.os.SystemClock

class VoiceVisualizerViewAnimatorUpdateListener(private val view: VoiceVisualizerView) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(va: ValueAnimator) {
        val nextPhase = va.animatedValue as Float
        view.phase = nextPhase
        if (view.mode == VoiceVisualizerView.Mode.RECORDING) {
            val target = this.view.audioLevelProvider?.invoke() ?: 0.0f
            val currentLevel = this.view.smoothedLevel
            // The level rises at 35% of the gap and falls at 12%, so it attacks fast and decays
            // slowly. For example, going from 0.2 toward 1.0 gives 0.48.
            this.view.smoothedLevel = currentLevel + ((if (target > currentLevel) 0.35f else 0.12f) * (target - currentLevel))
        }
        val now = SystemClock.uptimeMillis()
        // While recording with a level of at most 0.05, the view redraws only after 32 ms have
        // passed since the last redraw.
        if (this.view.mode != VoiceVisualizerView.Mode.RECORDING || this.view.smoothedLevel > 0.05f || now - this.view.lastInvalidateTime >= 32) {
            this.view.lastInvalidateTime = now
            this.view.invalidate()
        }
    }
}
