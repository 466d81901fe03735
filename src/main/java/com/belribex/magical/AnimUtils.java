/*
 * Shared interpolator instances and a linear interpolation helper for animation code.
 */
package com.belribex.magical;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;

public final class AnimUtils {

    static final Interpolator linearInterpolator = new LinearInterpolator();
    static final Interpolator easeInInterpolator = new FastOutSlowInInterpolator();
    public static final Interpolator easeOutInterpolator = new FastOutLinearInInterpolator();
    public static final Interpolator easeInOutInterpolator = new LinearOutSlowInInterpolator();
    public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Returns a at t=0 and b at t=1; t is not clamped, so lerp(10, 20, 0.25) is 12.5 and t=2 gives
     * 30.
     */
    static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }
}
