/*
 * Cubic Bézier easing with control points (0.3, 0) and (0.8, 0.15).
 */
package helium314.keyboard.keyboard.internal

import android.view.animation.PathInterpolator

val PREVIEW_EXIT_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.8f, 0.15f);
