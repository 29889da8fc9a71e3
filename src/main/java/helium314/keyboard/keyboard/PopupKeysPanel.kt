package helium314.keyboard.keyboard

import android.view.animation.PathInterpolator

// Enter (expand): fast start with a gentle deceleration.
val POPUP_ENTER_INTERPOLATOR = PathInterpolator(0.1f, 0.9f, 0.2f, 1f)

// Exit (collapse): accelerating ease-in.
val POPUP_EXIT_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.8f, 0.15f)
