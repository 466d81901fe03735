/*
 * Draws a rainbow strip along its longer side with a white marker line at the current hue, and
 * turns touches along that side into a new hue. The stored saturation and value stay as they are,
 * the view redraws, and the listener gets the full colour. setColor loads all three HSV parts from
 * a colour, so a later drag changes only the hue. Orientation is decided again on every draw and
 * touch from the current width and height.
 */
package com.belribex.magical.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue strip of the colour picker dialog; the saturation and value of the set colour are kept
 * while the hue is dragged.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Hue in degrees, then saturation and value; it starts as fully saturated red until setColor
     * replaces it.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(Color.WHITE);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    /** The pure hue colour. */
    public int getPaintColor() {
        // Saturation and value are forced to 1, so a stored dark or pale colour still yields its
        // pure hue.
        return Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private boolean horizontal() {
        return getWidth() > getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Seven stops at 0, 60, 120 … 360 degrees; the last one is red again, so the strip ends
        // where it begins.
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        paint.setShader(horizontal() ? new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP)
                : new LinearGradient(0, 0, 0, getHeight(), colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // The marker sits at the hue's share of the length, e.g. hue 180 on a 400 px wide strip
        // gives x 200.
        float pos = hsv[0] / 360f * (horizontal() ? getWidth() : getHeight());
        if (horizontal()) {
            canvas.drawLine(pos, 0, pos, getHeight(), markPaint);
        } else {
            canvas.drawLine(0, pos, getWidth(), pos, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float length = horizontal() ? getWidth() : getHeight();
        float pos = horizontal() ? event.getX() : event.getY();
        // A view that has not been laid out has zero length; the touch is left unconsumed and
        // nothing is divided by it.
        if (length <= 0) {
            return false;
        }
        // Clamped so a drag past either end stays on the strip, e.g. x 500 on a 400 px strip gives
        // 450, which is clamped to 359.9.
        hsv[0] = Math.max(0f, Math.min(359.9f, pos / length * 360f));
        invalidate();
        if (listener != null) {
            listener.onColorChanged(Color.HSVToColor(hsv));
        }
        return true;
    }
}
