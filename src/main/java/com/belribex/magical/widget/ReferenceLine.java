/*
 * Draws a rule-of-thirds grid: two vertical and two horizontal half-transparent white lines at one
 * third and two thirds of a size given through setSize, not of the view's measured size. No lines
 * appear until setSize supplies nonzero dimensions.
 */
package com.belribex.magical.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ReferenceLine extends View {

    private int viewWidth;
    private int viewHeight;

    private Paint paint;

    public ReferenceLine(Context context) {
        super(context);
        initPaint();
    }

    public ReferenceLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ReferenceLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Alpha 0x80 out of 0xFF gives roughly half opacity.
        paint.setColor(Color.parseColor("#80ffffff"));
        paint.setStrokeWidth(4);
    }

    /**
     * The size comes from the caller, so the grid follows those dimensions rather than this view's
     * bounds.
     */
    public final void setSize(final int mainWidth, final int mainHeight) {
        this.viewWidth = mainWidth;
        this.viewHeight = mainHeight;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division; a width of 1081 gives lines at 360 and 720, and the i < 2 bound keeps
        // a third line at 1080 from being drawn.
        final int xOffset = viewWidth / 3;
        final int yOffset = viewHeight / 3;

        int x = xOffset;
        for (int i = 0; x < viewWidth && i < 2; ++i) {
            canvas.drawLine(x, 0, x, viewHeight, paint);
            x += xOffset;
        }
        int y = yOffset;
        for (int i = 0; y < viewHeight && i < 2; ++i) {
            canvas.drawLine(0, y, viewWidth, y, paint);
            y += yOffset;
        }

        super.onDraw(canvas);
    }
}
