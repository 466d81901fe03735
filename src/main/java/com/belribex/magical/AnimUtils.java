package com.belribex.magical;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public final class AnimUtils {

    static final Interpolator linearInterpolator = new LinearInterpolator();
    static final Interpolator easeInInterpolator = new EaseInInterpolator();
    public static final Interpolator easeOutInterpolator = new EaseOutInterpolator();
    public static final Interpolator easeInOutInterpolator = new EaseInOutInterpolator();
    public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * t=0 gives a and t=1 gives b, so lerp(10, 20, 0.25) is 12.5. A t outside 0..1 extrapolates.
     */
    static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }
}
