/*
 * Fades a view in or out over 200 ms by animating alpha from 0 to 1, and sets the view's
 * visibility around the fade. visibleAtEnd records the target state: show plays forward and sets
 * it true, hide reverses and sets it false, and a repeated call in the same direction is ignored.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public final class FadeAnimator extends ValueAnimator {
    private View target;
    public boolean visibleAtEnd = false;

    public FadeAnimator(View target) {
        this.target = target;

        setFloatValues(0.0f, 1.0f);
        setDuration(200);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                FadeAnimator.this.target.setAlpha(val);
            }
        });
        addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made VISIBLE at start unless visibleAtEnd is already true.
                if (!FadeAnimator.this.visibleAtEnd) {
                    FadeAnimator.this.target.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the animation ends, the flag holds the state last chosen by show or hide,
                // so a finished fade-out leaves the view GONE.
                if (FadeAnimator.this.visibleAtEnd) {
                    FadeAnimator.this.target.setVisibility(View.VISIBLE);
                } else {
                    FadeAnimator.this.target.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void show() {
        if (!visibleAtEnd) {
            start();
            visibleAtEnd = true;
        }
    }

    public void hide() {
        if (visibleAtEnd) {
            reverse();
            visibleAtEnd = false;
        }
    }
}
