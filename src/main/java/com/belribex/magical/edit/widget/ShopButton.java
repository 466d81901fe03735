/*
 * Draws a three-state button by hand on top of a TextView. State 0 paints the view's text centred
 * in the colour read from attributes, state 1 paints a loading drawable rotated by an angle that a
 * repeating animator advances, and state 2 paints a done drawable. setState switches between them,
 * starts or cancels the animator and allows clicks only in state 0. Detaching from the window
 * cancels the spin, and attaching again resumes it.
 */
package com.belribex.magical.edit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;

import com.belribex.artists.R;
import android.widget.TextView;

public class ShopButton extends TextView {
    private int state;
    private ValueAnimator spinAnimator;
    private Drawable loadingDrawable;
    private Drawable doneDrawable;
    private float baselineOffset;
    private TextPaint textPaint;
    private int textColor = Color.WHITE;

    public ShopButton(Context context) {
        super(context);
        initView(context, null);
    }

    public ShopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ShopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // With a null attrs this still yields a TypedArray that falls back to the defaults below;
        // the indices 0–2 are positions inside the ShopButton styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShopButton, 0, 0);

        Drawable loadingDrawable = null;
        Drawable doneDrawable = null;
        if (null != typedArray) {
            textColor = typedArray.getColor(2, getResources().getColor(R.color.f1));
            loadingDrawable = typedArray.getDrawable(1);
            doneDrawable = typedArray.getDrawable(0);
            typedArray.recycle();
        }

        // When the attribute is unset, a bundled drawable is used, so both drawables are non-null
        // for onSizeChanged and onDraw.
        this.loadingDrawable = null == loadingDrawable ? getResources().getDrawable(R.drawable.od) : loadingDrawable;
        this.doneDrawable = null == doneDrawable ? getResources().getDrawable(R.drawable.lb) : doneDrawable;

        textPaint = getPaint();
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        state = 0;
        // The TextView's own text rendering is made invisible so that only the centred copy drawn
        // in onDraw shows.
        setTextColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Distance from the vertical centre down to the baseline; e.g. top -20 and bottom 5 give
        // 25/2 - 5 = 7.5, so text drawn at y = 7.5 is centred on y = 0.
        baselineOffset = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawables are square, with a side equal to the smaller content dimension. Their
        // bounds are centred on the origin because onDraw translates to the content centre; e.g.
        // 200x80 with 10px padding on each side gives min(180, 60) = 60 and bounds -30..30.
        int drawableSize = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        loadingDrawable.setBounds(-drawableSize / 2, -drawableSize / 2, drawableSize / 2, drawableSize / 2);
        doneDrawable.setBounds(-drawableSize / 2, -drawableSize / 2, drawableSize / 2, drawableSize / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Moves to the centre of the padded content area with integer division; e.g. width 200,
        // left 10, right 20 gives (200 - 20 + 10) / 2 = 95 = 10 + 170 / 2.
        canvas.translate((getWidth() - getPaddingRight() + getPaddingLeft()) / 2, (getHeight() - getPaddingBottom() + getPaddingTop()) / 2);

        switch (state) {
            case 1: //处理中
                canvas.save();
                // Rotation is about the origin, which is the drawable's centre, so the icon spins
                // in place.
                canvas.rotate(rotationAngle);
                loadingDrawable.draw(canvas);
                canvas.restore();
                break;
            case 0: //文本状态
                textPaint.setColor(textColor);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(getText().toString(), 0, baselineOffset, textPaint);
                break;
            case 2: //完成状态
                doneDrawable.draw(canvas);
                break;
        }

        canvas.restore();
    }

    /**
     * 设置按钮状态
     */
    public void setState(int state) {
        // Repeating the current state is a no-op, so a running spin is not restarted.
        if (this.state == state) {
            return;
        }

        this.state = state;

        if (this.state == 1) {
            // The animator is built lazily once and reused; each update stores the angle and
            // redraws.
            stopAnimation();
            if (spinAnimator == null) {
                // Runs 0 to 359 degrees linearly every 800 ms, restarting indefinitely.
                spinAnimator = ValueAnimator.ofInt(0, 359);
                spinAnimator.setDuration(800);
                spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
                spinAnimator.setInterpolator(new LinearInterpolator());
                spinAnimator.setRepeatMode(ValueAnimator.RESTART);
                spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        rotationAngle = (Integer) animation.getAnimatedValue();
                        invalidate();
                    }
                });
            }
            spinAnimator.start();
        } else {
            stopAnimation();
        }

        // Clicks are only accepted while showing text; loading and done states are disabled.
        setEnabled(this.state == 0);
        postInvalidate();
    }

    /**
     * 获取当前状态
     */
    public int getState() {
        return state;
    }

    /**
     * 停止动画
     */
    private void stopAnimation() {
        // Cancelling only a started animator leaves an idle one untouched.
        if (null != spinAnimator && spinAnimator.isStarted()) {
            spinAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resume the spinner cancelled at detach when the button is still loading.
        if (state == 1 && null != spinAnimator && !spinAnimator.isStarted()) {
            spinAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    /**
     * Written by the animator listener and read by onDraw in state 1.
     */
    int rotationAngle = 0;
}
