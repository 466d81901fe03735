/*
 * Sticker that draws a template image in drawableRect and laid-out text inside textBounds. refresh
 * rebuilds the StaticLayout, stepping the text size down one pixel at a time from the config's
 * maximum until the text fits the box or the minimum is reached. drawContent then draws the
 * template, an optional stroke pass and a fill pass, with the text centred vertically and rotated
 * about the box centre. Drawing reuses the last layout, so refresh must run after the text, box or
 * paint settings change.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.xiaopo.flying.sticker.PaintConfig;

/**
 * Style (template) text: the template image with the text laid out inside its text box, shrunk
 * from the max text size toward the min size until it fits.
 */
public class TextSticker2 extends Sticker {

    public Drawable drawable;
    public final Rect drawableRect = new Rect();
    /** text box in drawable coordinates */
    public final Rect textBounds = new Rect();
    public Point customTransOffset;
    public String text;
    /** wrap every maxLetter characters */
    public boolean multiLine;
    /** user image size / template background width */
    public float scaleFactor = 1f;
    public int locationXType;
    public int locationYType;
    /** drawn on the view while true; false once the renderer draws the committed sticker */
    public boolean selected = true;
    /** the text differs from the template's */
    public boolean textChanged;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout layout;

    public TextSticker2(Context context) {
        super(context);
        paintConfig = new PaintConfig(context);
    }

    @Override
    public Sticker self() {
        return refresh();
    }

    /**
     * Lays the text out again.
     */
    public TextSticker2 refresh() {
        // Cleared first, so null text or an empty box leaves no text to draw.
        layout = null;
        if (text == null || textBounds.width() <= 0) {
            return this;
        }
        // With multiLine and maxLetter 4, "abcdefghij" becomes "abcd\nefgh\nij".
        String shown = multiLine ? wrap(text, paintConfig.getMaxLetter()) : text;
        paintConfig.fillProperty(textPaint);
        float size = paintConfig.getMaxTextSizePixels();
        float min = paintConfig.getMinTextSizePixels();
        while (true) {
            textPaint.setTextSize(size);
            layout = new StaticLayout(shown, textPaint, textBounds.width(), paintConfig.getAlignment(),
                    paintConfig.getLineSpacingMultiplier(), paintConfig.getLineSpacingExtra(), false);
            // With max 40 and min 30, sizes 40 down to 30 are tried and 30 is kept even if it
            // still overflows. widest measures each line as split at \n, ignoring StaticLayout's
            // own wrapping, so a line wider than the box keeps shrinking the text instead of
            // wrapping.
            if (size - 1 < min || (layout.getHeight() <= textBounds.height() && widest(shown) <= textBounds.width())) {
                break;
            }
            size -= 1;
        }
        return this;
    }

    /**
     * Widest explicit line at the paint's current size.
     */
    private float widest(String shown) {
        float width = 0;
        for (String line : shown.split("\n")) {
            width = Math.max(width, textPaint.measureText(line));
        }
        return width;
    }

    /**
     * Counts characters since the last newline and inserts a break before the character that would
     * go past maxLetter; an existing newline resets the count.
     */
    private static String wrap(String text, int maxLetter) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                count = 0;
            } else if (count == maxLetter) {
                builder.append('\n');
                count = 0;
            }
            if (c != '\n') {
                count++;
            }
            builder.append(c);
        }
        return builder.toString();
    }

    @Override
    public void drawContent(Canvas canvas, boolean paintInvisible) {
        // An unselected sticker draws nothing here, neither image nor text.
        if (!selected) {
            return;
        }
        if (drawable != null) {
            drawable.setBounds(drawableRect);
            drawable.setAlpha(paintConfig.getAlpha());
            drawable.draw(canvas);
        }
        if (layout == null) {
            return;
        }
        canvas.save();
        canvas.rotate(paintConfig.getTextAngle(), textBounds.exactCenterX(), textBounds.exactCenterY());
        // Centres the text vertically: a box 100 high and a layout 60 high start the text 20 below
        // the top.
        canvas.translate(textBounds.left, textBounds.top + (textBounds.height() - layout.getHeight()) / 2f);
        // The stroke pass goes first, so the fill drawn afterwards sits over the outline's inner
        // half.
        if (paintConfig.getTextStokeWidth() > 0) {
            paintConfig.fillShadow(textPaint, true);
            textPaint.setColor(paintConfig.getStokeColor());
            textPaint.setAlpha(paintConfig.getAlpha());
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(paintConfig.getTextStokeWidth());
            layout.draw(canvas);
        }
        // Shadow goes on the fill only when no stroke pass ran, so it is drawn once.
        paintConfig.fillShadow(textPaint, paintConfig.getTextStokeWidth() <= 0);
        textPaint.setColor(paintConfig.getColor());
        textPaint.setAlpha(paintConfig.getAlpha());
        textPaint.setStyle(Paint.Style.FILL);
        // Resetting stroke width and style leaves the shared paint in fill state.
        textPaint.setStrokeWidth(0);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        // Size is the template's intrinsic size; 0 without a template.
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    @Override
    public Drawable getDrawable2() {
        return drawable;
    }
}
