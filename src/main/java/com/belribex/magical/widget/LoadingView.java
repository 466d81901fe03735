/*
 * An image that spins while it is attached. A runnable posted to a handler sets the rotation, adds
 * step degrees, wraps at 360 and reposts itself every rate milliseconds. Attach starts this loop;
 * detach stops it and drops the handler, which the next attach rebuilds while keeping custom step
 * and rate values.
 */
package com.belribex.magical.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LoadingView extends ImageView {

    private float step = 0;
    private long rate = 0;
    private float rotation = 0;

    private Handler handler;
    private Runnable rotateTask;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new Handler();
        rotateTask = new Runnable() {
            @Override
            public final void run() {
                // The current angle is applied before stepping, so a value from setProgress shows
                // on the next tick; with the defaults of 10 degrees every 10 ms, a turn is 36
                // ticks, about 360 ms.
                setRotation(rotation);
                rotation = rotation + step;
                // Resets to 0 rather than subtracting 360, so with a step of 25 the angle goes
                // from 350 to 375 and then straight to 0.
                if (rotation >= 360) { rotation = 0; }
                handler.postDelayed(rotateTask, rate);
            }
        };
        step = 10.0F;
        rate = 10L;
    }

    public void setStep(final float step) {
        this.step = step;
    }

    public void setRate(final long rate) {
        this.rate = rate;
    }

    public void setProgress(float progress){
        this.rotation = progress;
    }

    private void stopRotating() {
        handler.removeCallbacks(rotateTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The handler is null only after a detach; init would reset step and rate to their
        // defaults, so they are saved around the call.
        if (handler == null) {
            final float savedStep = step;
            final long savedRate = rate;
            init();
            step = savedStep;
            rate = savedRate;
        }
        // Clears any pending tick so that a repeated attach does not run two loops.
        stopRotating();
        handler.postDelayed(rotateTask, rate);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotating();
        handler = null;
        rotateTask = null;
    }
}
