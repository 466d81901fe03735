/*
 * Runs a 250 ms float animation and hands each animated value to a listener as progress. The
 * constructor sets no values, so setDirection must be called before start to pick 0→1 or 1→0.
 */
package com.belribex.magical;

import android.animation.ValueAnimator;

public final class ProgressAnimator extends ValueAnimator {
    private ProgressListener listener;

    public ProgressAnimator(ProgressListener listener) {
        this.listener = listener;
        setDuration(250L);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(final ValueAnimator animation) {
                // The listener may be null, and then updates are dropped.
                if (ProgressAnimator.this.listener != null) {
                    float value = (Float) animation.getAnimatedValue();
                    ProgressAnimator.this.listener.onProgress(value);
                }
            }
        });
    }

    /**
     * Returns this for chaining. For example, new ProgressAnimator(l).setDirection(false).start()
     * reports progress from 1 down to 0.
     */
    public final ProgressAnimator setDirection(boolean positive) {
        if (positive) {
            setFloatValues(0.f, 1.f);
        } else {
            setFloatValues(1.f, 0.f);
        }
        return this;
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }
}
