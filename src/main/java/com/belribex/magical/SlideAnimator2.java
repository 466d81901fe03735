/*
 * Slides the target in from above its own top edge over 200 ms. Each update sets translationY to
 * (value − 1) × height. show animates from 0 to 1, and hide animates from 1 to 0 only while the
 * target is visible.
 */
package com.belribex.magical;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * 滑入滑出动画
 */
public final class SlideAnimator2 extends ValueAnimator {
    private View target;

    public SlideAnimator2(View target) {
        this.target = target;
        setDuration(200L);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(final ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Example: with height 120 and value 0.25, the view sits at −90. At value 0, or
                // while the height is 0, it is made invisible.
                SlideAnimator2.this.target.setVisibility(
                    (value == 0.f || SlideAnimator2.this.target.getHeight() == 0) ? View.INVISIBLE : View.VISIBLE);
                SlideAnimator2.this.target.setTranslationY((-1 + value) * SlideAnimator2.this.target.getHeight());
            }
        });
    }

    public final void show() {
        // A running slide is stopped, and the new one starts from its end point, not from the
        // current position.
        if (isStarted()) {
            cancel();
        }
        setFloatValues(0.f, 1.f);
        start();
    }

    public final void hide() {
        if (isStarted()) {
            cancel();
        }
        // hide always starts from 1, so hiding during a show jumps to fully shown first. An
        // invisible target is left alone.
        if (target.getVisibility() == View.VISIBLE) {
            setFloatValues(1.f, 0.f);
            start();
        }
    }
}
