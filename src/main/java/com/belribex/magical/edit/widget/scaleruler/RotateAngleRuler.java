/*
 * Frame layout that creates a RotateAngleRulerView child filling it and hands the child this
 * object, so the child can read the ruler settings through the getters. After the child has drawn,
 * it paints a cursor drawable over it at the horizontal centre. The range is fixed, and the sizes
 * are converted from dp and sp once in the constructor using the display density. setCurrentScale
 * and setCallback forward to the child, and getCurrentScale returns only the value last passed to
 * setCurrentScale.
 */
package com.belribex.magical.edit.widget.scaleruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.belribex.magical.RotateAngleRulerView;

/**
 * The crop's rotation ruler: holds the scrolling RotateAngleRulerView and its settings (a range of
 * -45..45 degrees, one mark per degree) and draws a fixed cursor at its center.
 */
public class RotateAngleRuler extends FrameLayout {

    /**
     * The size fields are assigned before this child is created, so they are already set if the
     * child reads them while it is being built.
     */
    private final RotateAngleRulerView rulerView;
    private Drawable cursorDrawable;
    private final int minScale = -45;
    private final int maxScale = 45;
    private float currentScale = 0;
    private final int count = 10;
    private final int interval;
    private final int smallScaleWidth;
    private final int bigScaleWidth;
    private final int scaleColor = Color.WHITE;
    private final int textColor = Color.WHITE;
    private final float textSize;
    private final int textMarginTop;
    private final int scaleMarginTop;
    private final int bigScaleLength;
    private final int midScaleLength;
    private final int smallScaleLength;
    private final float factor = 1f;

    public RotateAngleRuler(Context context) {
        this(context, null);
    }

    public RotateAngleRuler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateAngleRuler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        interval = dp(8);
        smallScaleWidth = dp(1);
        bigScaleWidth = dp(2);
        // The text size uses sp, so it also follows the user's font scale, unlike the dp sizes
        // around it.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        textMarginTop = dp(12);
        scaleMarginTop = dp(18);
        bigScaleLength = dp(16);
        midScaleLength = dp(12);
        smallScaleLength = dp(8);
        rulerView = new RotateAngleRulerView(context, this);
        addView(rulerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: at density 1.5,
        // 1 dp gives 1.5 + 0.5 = 2 px, and 8 dp gives 12.5 → 12 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The cursor is drawn over the ruler at its horizontal center, as tall as a long mark.
     */
    public void setCursorDrawable(Drawable cursorDrawable) {
        this.cursorDrawable = cursorDrawable;
        invalidate();
    }

    public void setCallback(RotateAngleRulerView.OnScaleChangedListener callback) {
        rulerView.setRulerCallback(callback);
    }

    public void setCurrentScale(float scale) {
        // Kept here as well as in the child, so getCurrentScale reports the last value set through
        // this method.
        currentScale = scale;
        rulerView.setCurrentScale(scale);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The child draws first, so the cursor lands on top of its marks.
        super.dispatchDraw(canvas);
        if (cursorDrawable != null) {
            int center = getWidth() / 2;
            // The left half is width/2 and the right half takes the remainder, so an odd width of
            // 3 px at centre 200 spans 199..202 with no loss; the top is scaleMarginTop and the
            // height is bigScaleLength.
            cursorDrawable.setBounds(center - bigScaleWidth / 2, scaleMarginTop, center + bigScaleWidth - bigScaleWidth / 2,
                    scaleMarginTop + bigScaleLength);
            cursorDrawable.draw(canvas);
        }
    }

    /**
     * 1 while the ruler is dragged, 0 when it is let go.
     */
    public void onScrollStateChanged(int state) {
        // Only a redraw is requested; the state value itself is not read.
        invalidate();
    }

    public int getMinScale() {
        return minScale;
    }

    public int getMaxScale() {
        return maxScale;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public int getCount() {
        return count;
    }

    public int getInterval() {
        return interval;
    }

    public int getSmallScaleWidth() {
        return smallScaleWidth;
    }

    public int getBigScaleWidth() {
        return bigScaleWidth;
    }

    public int getScaleColor() {
        return scaleColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextMarginTop() {
        return textMarginTop;
    }

    public int getScaleMarginTop() {
        return scaleMarginTop;
    }

    public int getBigScaleLength() {
        return bigScaleLength;
    }

    public int getMidScaleLength() {
        return midScaleLength;
    }

    public int getSmallScaleLength() {
        return smallScaleLength;
    }

    public float getFactor() {
        return factor;
    }

    /**
     * The shown range is the same as the full range, -45..45.
     */
    public int getMinShowScale() {
        return minScale;
    }

    public int getMaxShowScale() {
        return maxScale;
    }
}
