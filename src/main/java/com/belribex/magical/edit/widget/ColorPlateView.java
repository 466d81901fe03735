/*
 * Draws a saturation/value square for one hue and lets the user pick a color from it by touch. The
 * square is a white-to-hue horizontal gradient multiplied by a white-to-black vertical one, inset
 * by a padding that onLayout derives from the width. Each touch is clamped into the padded square,
 * turned into saturation (x) and inverse value (y) in currentHsv, and moves the indicator; the
 * resulting color then goes to the listener. setColors seeds the hue, the color and the indicator
 * position, while setHue swaps only the hue and keeps the chosen saturation and value.
 */
package com.belribex.magical.edit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPlateView extends View implements View.OnTouchListener {

    private static final String TAG = ColorPlateView.class.getName();

    /**
     * Screen density, used to scale the padding and the ring stroke from dp to pixels.
     */
    private float                           density;
    private Point                           indicatorPoint     = new Point();
    private Paint                           circlePaint;
    /**
     * Only read by setColors to place the indicator; touches never update it.
     */
    private final float[]                   pickedHsv          = {1.f, 1.f, 1.f};
    /**
     * The color reported to the listener: hue from setColors or setHue, saturation and value from
     * touches.
     */
    private final float[]                   currentHsv         = {1.f, 1.f, 1.f};
    /**
     * Only its hue is drawn; it sets the right-hand color of the horizontal gradient.
     */
    private final float[]                   hueHsv             = {1.f, 1.f, 1.f};
    private ColorPickerView.OnColorChangedListener colorChangedListener;

    private Paint          gradientPaint;
    private LinearGradient verticalGradient;

    public ColorPlateView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  // 禁用硬件加速
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        setOnTouchListener(this);

        density = context.getResources().getDisplayMetrics().density;
    }

    public ColorPlateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Padding equals the outer ring radius plus two dp, so the ring stays inside the view at
        // the plate's edges; width 280 at density 2 gives 20 + 4 = 24.
        int padding = (int) (getWidth() / 14.0f + 2 * density);
        setPadding(padding, padding, padding, padding);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (gradientPaint == null) {
            gradientPaint = new Paint();

            // Built once on first draw from the height at that time; only the horizontal gradient
            // is rebuilt per draw, since only the hue changes.
            verticalGradient = new LinearGradient(0, 0, 0, getMeasuredHeight(), 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
        }

        int hue = Color.HSVToColor(hueHsv);
        LinearGradient horizontalGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, 0xffffffff, hue, Shader.TileMode.CLAMP);
        // Multiplying makes the top row run from white to the hue and darkens every column toward
        // black at the bottom.
        ComposeShader composeShader = new ComposeShader(verticalGradient, horizontalGradient, PorterDuff.Mode.MULTIPLY);
        gradientPaint.setShader(composeShader);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), (getMeasuredWidth() - getPaddingRight()), (getMeasuredHeight() - getPaddingBottom()), gradientPaint);

        if (circlePaint == null) {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setAlpha(80);
        }

        // 外圈
        circlePaint.setColor(0xffffffff);
        circlePaint.setAlpha(80);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        // Clamps the stored point into the current plate before drawing, so a point set before
        // layout still lands inside.
        setIndicatorPosition(indicatorPoint.x, indicatorPoint.y);
        canvas.drawCircle(indicatorPoint.x, indicatorPoint.y, getWidth() / 14.0f, circlePaint);

        // 内圈
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(0x64ffffff);
        canvas.drawCircle(indicatorPoint.x, indicatorPoint.y, getWidth() / 16.0f, circlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);  // 重点：高度必须与宽度相等
    }

    public final void setColors(int color, int hueColor) {
        Color.colorToHSV(color, pickedHsv);
        // currentHsv takes its hue from color. hueHsv alone drives the drawn plate.
        Color.colorToHSV(color, currentHsv);
        Color.colorToHSV(hueColor, hueHsv);

        // Saturation 0.5 with width 280 and padding 24 gives 232 * 0.5 + 24 = 140; value 0.75
        // gives y = 232 * 0.25 + 24 = 82.
        indicatorPoint.x = (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * pickedHsv[1] + getPaddingLeft());
        indicatorPoint.y = (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) * (1.0f - pickedHsv[2]) + getPaddingTop());

        invalidate();
    }

    public void setHue(float hue) {
        // Saturation and value are kept, so the next touch reports a color with the new hue.
        currentHsv[0] = hue;
        hueHsv[0] = hue;

        invalidate();
    }

    private void setColorSat(float saturation) {
        currentHsv[1] = saturation;
    }

    private void setColorVal(float value) {
        currentHsv[2] = value;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Any other action returns false, so the event is not consumed.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {

            float x = event.getX() < getPaddingLeft() ? getPaddingLeft() : event.getX();
            // Clamped into the plate, then shifted so x runs from 0 to the inner width and
            // saturation stays within 0 to 1.
            x = (x > getMeasuredWidth() - getPaddingRight() ? getMeasuredWidth() - getPaddingRight() : x) - getPaddingLeft();

            float y = event.getY() < getPaddingTop() ? getPaddingTop() : event.getY();
            y = (y > getMeasuredHeight() - getPaddingBottom() ? getMeasuredHeight() - getPaddingBottom() : y) - getPaddingTop();
            // Saturation is x, measured from the plate's left edge, over the inner width. With width 280 and padding 24, x = 116 gives
            // 116 / 232 = 0.5.
            setColorSat(x * (1.0f / (float) (getMeasuredWidth() - getPaddingLeft() - getPaddingRight())));
            // The top edge gives value 1 and the bottom gives 0; y = 58 over an inner height of
            // 232 gives 0.75.
            setColorVal(1.0f - (1.0f / (float) (getMeasuredHeight() - getPaddingTop() - getPaddingBottom())) * y);

            // Raw coordinates are passed; setIndicatorPosition clamps them in view coordinates.
            setIndicatorPosition(event.getX(), event.getY());

            invalidate();
            if (colorChangedListener != null) {
                // HSVToColor returns an opaque color.
                colorChangedListener.onColorChanged(Color.HSVToColor(currentHsv));
            }
            return true;
        }
        return false;
    }

    private void setIndicatorPosition(float x, float y) {
        indicatorPoint.x = (int) Math.max(getPaddingLeft(), Math.min(getWidth() - getPaddingRight(), x));
        indicatorPoint.y = (int) Math.max(getPaddingTop(), Math.min(getHeight() - getPaddingBottom(), y));
    }

    public void setOnColorChangedListener(ColorPickerView.OnColorChangedListener listener) {
        colorChangedListener = listener;
    }
}
