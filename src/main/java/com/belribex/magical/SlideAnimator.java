/*
 * Slides a view vertically over 100 ms by setting its translationY from the from offset to
 * distance. hide reverses the slide only while shown is true and then clears it. shown starts
 * false and nothing here sets it true, so it must be set from outside before hide will act.
 */
package com.belribex.magical;

import android.animation.ValueAnimator;
import android.view.View;

public final class SlideAnimator extends ValueAnimator {
    private int distance;
    private View target;
    public boolean shown = false;

    public SlideAnimator(View target, int from, int distance) {
        this.target = target;
        this.distance = distance;

        // Played in reverse, the offset runs from distance back to from.
        setIntValues(from, distance);
        setDuration(100);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (int) animation.getAnimatedValue();
                SlideAnimator.this.target.setTranslationY(offset);
            }
        });
    }

    public void hide() {
        if (shown) {
            reverse();
            shown = false;
        }
    }
}
