/*
 * Moves a view down while shrinking it. Over 200 ms the offset runs from 0 to maxOffset; the view
 * is translated by that many pixels and scaled to 1 - 0.32 * offset / maxOffset. expand plays the
 * animation forward and collapse plays it in reverse, and each acts only from the opposite state.
 */
package com.belribex.magical;

import android.animation.ValueAnimator;
import android.view.View;

public final class ExpandScaleAnimator extends ValueAnimator {
    private View target;
    private int maxOffset;
    private boolean expanded = false;

    public ExpandScaleAnimator(View target, int maxOffset) {
        this.target = target;
        this.maxOffset = maxOffset;

        setIntValues(0, maxOffset);
        setDuration(200);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (int) animation.getAnimatedValue();
                ExpandScaleAnimator.this.target.setTranslationY(offset);
                // Example: with maxOffset 100, offset 50 gives 1 - 50*0.32/100 = 0.84, and the
                // full offset gives 0.68.
                ExpandScaleAnimator.this.target.setScaleX((float) (1.0 - offset * 0.32 / ExpandScaleAnimator.this.maxOffset));
                ExpandScaleAnimator.this.target.setScaleY((float) (1.0 - offset * 0.32 / ExpandScaleAnimator.this.maxOffset));
            }
        });
    }

    public void expand() {
        if (!expanded) {
            start();
            expanded = true;
        }
    }

    public void collapse() {
        if (expanded) {
            reverse();
            expanded = false;
        }
    }
}
