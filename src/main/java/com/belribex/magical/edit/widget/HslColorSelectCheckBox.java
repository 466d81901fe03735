/*
 * Draws a checkable colour swatch: a circle split into a left half in leftColor and a right half
 * in rightColor. When checked, the split disc shrinks and a ring in selectColor surrounds it,
 * separated by ringGap. onSizeChanged sizes both circles from the padded content area, onDraw
 * draws them around the view centre, and each setter redraws.
 */
package com.belribex.magical.edit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import android.widget.CompoundButton;
import com.belribex.artists.R;

public class HslColorSelectCheckBox extends CompoundButton {

    private Paint paint;
    private RectF outerRect;
    private RectF innerRect;
    private int ringGap;
    private int ringWidth;
    private int leftColor;
    private int rightColor;
    private int selectColor;

    public HslColorSelectCheckBox(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public HslColorSelectCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public HslColorSelectCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HslColorSelectCheckBox, 0, 0);
            // The right and select colours default to the left colour; with no AttributeSet all
            // colours are 0 (transparent), and ringWidth and ringGap are 0.
            leftColor = typedArray.getColor(2, Color.TRANSPARENT);
            rightColor = typedArray.getColor(3, leftColor);
            selectColor = typedArray.getColor(4, leftColor);
            ringWidth = typedArray.getDimensionPixelOffset(1, 0);
            ringGap = typedArray.getDimensionPixelOffset(0, 0);
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);

        outerRect = new RectF();
        innerRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // rw is half the smaller padded side. Example: content 100x80 with ringWidth 8 and ringGap
        // 4 gives rw = 40; the ring is centred on radius 36 so it spans 32 to 40, and the inner
        // disc radius is 36 - 4 - 4 = 28, leaving a 4 px gap. Integer division drops half a pixel
        // for odd ring widths.
        int rw = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2;

        int or = rw - ringWidth / 2;
        // The rects are centred on the origin because onDraw translates to the view centre.
        outerRect.set(-or, -or, or, or);

        int ir = or - ringGap - ringWidth / 2;
        innerRect.set(-ir, -ir, ir, ir);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        {
            // This centres on the whole view, not on the padded area; padding only affects the
            // size through rw.
            canvas.translate(getWidth() / 2, getHeight() / 2);
            if (isChecked()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(leftColor);
                // Angles run clockwise from the right: starting at 90 (bottom) and sweeping 180
                // covers the left half, while starting at -90 (top) covers the right half;
                // useCenter makes them wedges that together fill the disc.
                canvas.drawArc(innerRect, 90, 180, true, paint);
                paint.setColor(rightColor);
                canvas.drawArc(innerRect, -90, 180, true, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ringWidth);
                paint.setColor(selectColor);
                canvas.drawArc(outerRect, 0, 360, false, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(leftColor);
                // When unchecked, the split disc uses the outer radius, so it fills the space the
                // ring would take.
                canvas.drawArc(outerRect, 90, 180, true, paint);
                paint.setColor(rightColor);
                canvas.drawArc(outerRect, -90, 180, true, paint);
            }
        }
        canvas.restore();
    }

    public int getLeftColor() {
        return leftColor;
    }

    public void setLeftColor(int leftColor) {
        this.leftColor = leftColor;
        invalidate();
    }

    public int getRightColor() {
        return rightColor;
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
        invalidate();
    }

    public int getSelectColor() {
        return selectColor;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
        invalidate();
    }
}
