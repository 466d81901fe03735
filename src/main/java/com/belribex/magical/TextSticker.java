/*
 * Sticker that lays out its text with a StaticLayout styled from its PaintConfig and draws it
 * inset by a padding of half a drawable's intrinsic width. setText, which refresh and self also
 * call, rebuilds the layout at the width of the widest line. getWidth and getHeight size the
 * sticker from the larger of that layout and an 80 by 30 sp box, plus padding on each side divided
 * by the matrix scale, so the padding keeps its on-screen size under zoom. drawContent paints an
 * optional stroke pass under a fill pass.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.belribex.artists.R;
import com.xiaopo.flying.sticker.PaintConfig;

public final class TextSticker extends Sticker {

    public String text;
    public boolean visible = true;
    private final Context context;
    private int frameCounter = 0;
    private StaticLayout layout;
    private int padding;
    /**
     * Minimum content size in pixels; at a scaledDensity of 3 it is 240 by 90.
     */
    private Point textBounds = new Point();
    private boolean textSizeInitialized;
    private final TextPaint textPaint;

    public TextSticker(Context context) {
        super(context);
        this.context = context;
        this.paintConfig = new PaintConfig(context);
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setFilterBitmap(true);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textBounds.x = (int) spToPx(80);
        textBounds.y = (int) spToPx(30);
        padding = context.getResources().getDrawable(R.drawable.pb).getIntrinsicWidth() / 2;
    }


    @Override
    public Sticker self() {
        return refresh();
    }

    @Override
    public void drawContent(Canvas canvas, boolean drawFrame) {
        if(visible){
        if (layout != null) {
            canvas.save();
            // Dividing by the matrix scale keeps the on-screen inset equal to padding: a padding
            // of 20 at scale 2 translates by 10 local units.
            float xoffset = (padding / getMatrixScale(matrix));
            float yOffset = (padding / getMatrixScale(matrix));
            canvas.translate(xoffset, yOffset);
            // The stroke pass runs only for a positive stroke width.
            if (paintConfig.getTextStokeWidth() > 0) {

                // Slightly vary the text size on each stroked draw, resetting after 100000 draws
                if(frameCounter<100000){
                    textPaint.setTextSize(textPaint.getTextSize()+0.00001f);
                    frameCounter++;
                }else{
                    textPaint.setTextSize(paintConfig.getMaxTextSizePixels());
                    frameCounter=0;
                }

                    // The shadow flag is true for the stroke pass and, in the fill pass below,
                    // only when there is no stroke pass.
                    paintConfig.fillShadow(this.textPaint, true);
                    textPaint.setColor(paintConfig.getStokeColor());
                    textPaint.setAlpha(paintConfig.getAlpha());
                    textPaint.setStyle(Paint.Style.STROKE);
                    textPaint.setStrokeWidth(paintConfig.getTextStokeWidth());
                    layout.draw(canvas);

            }
            paintConfig.fillShadow(this.textPaint, paintConfig.getTextStokeWidth() <= 0);
            textPaint.setColor(paintConfig.getColor());
            textPaint.setAlpha(paintConfig.getAlpha());
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(0);
            // The fill is drawn after the stroke, so it sits on top of it.
            layout.draw(canvas);
            canvas.restore();
        }

        }
    }

    @Override
    public int getWidth() {
        int width;
        if (layout == null) {
            width = textBounds.x;
        } else {
            width = Math.max(layout.getWidth(), textBounds.x);
        }
        width = (int) (width + padding * 2 / getMatrixScale(matrix));
        return width;
    }

    @Override
    public int getHeight() {
        float height;
        if (layout == null) {
            height = textBounds.y;
        } else {
            // Before Lollipop, the extra line spacing is subtracted from the layout height.
            float layoutHeight = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                    layout.getHeight() - paintConfig.getLineSpacingExtra() : layout.getHeight();
            height = Math.max(layoutHeight, textBounds.y);
        }
        return (int) (height + padding * 2 / getMatrixScale(matrix));
    }

    @Override
    public Drawable getDrawable2() {
        return null;
    }

    public TextSticker refresh() {
        return setText(text);
    }


    public TextSticker setText(String text) {
        // A null text drops the layout but keeps the previous value of the text field.
        if (text == null) {
            layout = null;
        } else {
            this.text = text;
            this.paintConfig.fillProperty(textPaint);
            // Only the first non-null text sets the size to the maximum; later calls keep the
            // paint's current size.
            if (!textSizeInitialized) {
                textSizeInitialized = true;
                textPaint.setTextSize(paintConfig.getMaxTextSizePixels());
            }
            layout = new StaticLayout(text, textPaint, measureTextWidth(text),
                    paintConfig.getAlignment(), paintConfig.getLineSpacingMultiplier(),
                    paintConfig.getLineSpacingExtra(), true);
        }

        return this;
    }

    /**
     * Measures the widest line at the maximum text size on a fresh paint, so the layout is as wide
     * as the longest line at full size: "ab\nlonger" measures "longer". A null text gives 0.
     */
    private int measureTextWidth(String text) {
        int width = 0;

        if (text != null) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.paintConfig.fillProperty(paint);
            paint.setTextSize(paintConfig.getMaxTextSizePixels());
            String[] textLines = text.split("\n");
            for (String line : textLines) width = (int) Math.max(width, paint.measureText(line));
        }

        return width;
    }

    private float spToPx(float sp) {
        // 80 sp at a scaledDensity of 3 gives 240 px.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
