/*
 * Draws a circular progress ring: a full background circle, then a progress-colored arc starting
 * at the top. In determinate mode the arc sweeps progress / max of the circle; in indeterminate
 * mode a 300-degree arc is turned by spinAngle, which a repeating animator advances once per
 * second. The ring's size comes from the smaller padded side minus the stroke width, so the stroke
 * stays inside the view. The animator is started from setLoadProgressStyle, restarted on attach
 * and cancelled on detach.
 */
package com.belribex.magical.edit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.belribex.magical.DensityUtils;
import com.belribex.magical.MagicalApplication;
import com.belribex.artists.R;

public class CircleProgress extends View {
    private Paint paint;
    private boolean indeterminate = false;
    /**
     * Stroke width in pixels; the default of 5 dp is converted through the application instance,
     * and a styled attribute can override it.
     */
    private int strokeWidth;
    private int backgroundColor = 0xFFB6B6B6;
    private int progressColor = 0xFFFFC44C;
    private int progress = 0;
    private int max = 100;

    private RectF bounds;
    private int centerX;
    private int centerY;
    private ValueAnimator animator;

    public CircleProgress(Context context) {
        super(context);
        bounds = new RectF();
        this.strokeWidth = DensityUtils.dpToPx(MagicalApplication.instance, 5.0F);
        readAttributes(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new RectF();
        this.strokeWidth = DensityUtils.dpToPx(MagicalApplication.instance, 5.0F);
        readAttributes(context, attrs);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        bounds = new RectF();
        this.strokeWidth = DensityUtils.dpToPx(MagicalApplication.instance, 5.0F);
        readAttributes(context, attrs);
    }

    /**
     * Reads the attributes by their position in R.styleable.CircleProgress, builds the
     * round-capped stroke paint and then starts or stops the spinner to match the indeterminate
     * flag.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.CircleProgress,
                    0, 0);
            indeterminate = array.getBoolean(3, indeterminate);
            backgroundColor = array.getColor(0, backgroundColor);
            progressColor = array.getColor(1, progressColor);
            strokeWidth = array.getDimensionPixelOffset(2, strokeWidth);

            array.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        setLoadProgressStyle(indeterminate);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int size = w - getPaddingLeft() - getPaddingRight();
        int size2 = h - getPaddingTop() - getPaddingBottom();
        centerX = size / 2 + getPaddingLeft();
        centerY = size2 / 2 + getPaddingTop();

        // Shrinks the ring by one stroke width so half the stroke still fits on each side, e.g.
        // 100x120 with a 10 px stroke gives 90 and bounds of ±45, so the outer edge lies at 50.
        int sizeNeeded = Math.min(size, size2) - strokeWidth;

        bounds.set(-sizeNeeded / 2, -sizeNeeded / 2, sizeNeeded / 2, sizeNeeded / 2);
    }

    /**
     * Degrees, from 0 to 359, by which the indeterminate arc is rotated.
     */
    float spinAngle = 0;

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);

        paint.setColor(backgroundColor);
        // -90 puts the start at 12 o'clock, and the positive sweep runs clockwise.
        canvas.drawArc(bounds, -90, 360, false, paint);
        paint.setColor(progressColor);
        if (indeterminate) {
            canvas.drawArc(bounds, -90 + spinAngle, 300, false, paint);
        } else {
            // The sweep is progress * 360 / max in floating point, e.g. 25 of 100 gives 90
            // degrees.
            canvas.drawArc(bounds, -90, (float) (getProgress() * 360) / getMax(), false, paint);
        }
        canvas.restore();
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;

        invalidate();
    }

    public void setProgress(int p) {
        this.progress = p;

        invalidate();
    }

    /**
     * The animator is created once and reused; it counts 0 to 359 linearly each second, restarts
     * without end and redraws the view on every step.
     */
    public void setLoadProgressStyle(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (this.indeterminate) {
            cancelAnimation();
            if (animator == null) {
                animator = ValueAnimator.ofInt(0, 359);
                animator.setDuration(1000);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        spinAngle = (int) animation.getAnimatedValue();
                        invalidate();
                    }
                });
            }
            animator.start();
        } else {
            cancelAnimation();
        }
    }

    private void cancelAnimation() {
        if (animator != null && animator.isStarted())
            animator.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the spinner on attach, because detaching cancels it.
        setLoadProgressStyle(indeterminate);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }
}
