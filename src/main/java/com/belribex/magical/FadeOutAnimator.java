/*
 * Fades a view out over 200 ms: the animated value rises from 0 to 1 and alpha is set to its
 * complement, falling from 1 to 0. Visibility is left unchanged.
 */
package com.belribex.magical;

import android.animation.ValueAnimator;
import android.view.View;

public final class FadeOutAnimator extends ValueAnimator {
    private View target;
    public boolean faded = false;

    public FadeOutAnimator(View target) {
        this.target = target;

        setFloatValues(0.0f, 1.0f);
        setDuration(200);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // Example: at the halfway value 0.5 the alpha is also 0.5; at the end it is 0.
                FadeOutAnimator.this.target.setAlpha(1.0f - val);
            }
        });
    }
}
