/*
 * Shows a scrolled window onto a Picture, with an optional Bitmap underneath, and then a rounded
 * frame inset from the view edges. The bitmap is stretched to the picture's size and drawn zoomed
 * by scale, while the picture itself is drawn unscaled. Both are shifted so that visibleRect's
 * top-left plus offsetX and offsetY lands at the view origin. visibleRect, the offsets and scale
 * are public fields set directly, and none of the setters invalidates.
 */
package com.belribex.magical.edit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belribex.artists.R;

public class PlaybackView extends View {

    private Picture picture;
    private Bitmap bitmap;
    private int viewWidth;
    private int viewHeight;
    private RectF pictureRect;
    private RectF bitmapRect;
    /**
     * Its top-left, plus the offsets, selects what appears at the view origin; a zero width hides
     * the frame.
     */
    public RectF visibleRect;
    private RectF frameRect;
    public float offsetX;
    public float offsetY;
    public float scale;
    private float inset;
    private float cornerRadius;
    private float strokeWidth;
    private int strokeColor;

    private Paint framePaint;

    public PlaybackView(Context context) {
        this(context, null);
    }

    public PlaybackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        offsetX = 0;
        offsetY = 0;
        scale = 1;

        if (attrs != null) {
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PlaybackView, 0, 0);
            // Without an AttributeSet the stroke width and colour stay 0.
            strokeWidth = typedArray.getDimensionPixelSize(3, 4);
            strokeColor = typedArray.getColor(0, 0xFFFFFFFF);
            cornerRadius = typedArray.getDimensionPixelSize(2, 0);
            inset = typedArray.getDimensionPixelSize(1, 0);
            typedArray.recycle();
        }

        visibleRect = new RectF();
        frameRect = new RectF();
        bitmapRect = new RectF();
        pictureRect = new RectF();

        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(strokeWidth);
        framePaint.setColor(strokeColor);
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final void setPictureRect(float x, float y, float width, float height) {
        pictureRect.set(x, y, x + width, y + height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        frameRect.set(inset, inset, viewWidth - inset, viewHeight - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (picture != null) {
            int restoreTo = canvas.save();

            // The bitmap is drawn only together with a Picture, because it takes its size from the
            // picture.
            if (bitmap != null) {
                canvas.scale(scale, scale);

                // Dividing by scale keeps the shift in screen pixels, so screen x = scale * u -
                // (visibleRect.left + offsetX). Example: left 100, offsetX 20 and scale 2 give
                // pictureX 60, so bitmap x 60 lands at 0 and x 100 lands at 80.
                float pictureX = (visibleRect.left + offsetX) / scale;
                float pictureY = (visibleRect.top + offsetY) / scale;

                canvas.translate(-pictureX, -pictureY);

                bitmapRect.set(0, 0, picture.getWidth(), picture.getHeight());

                canvas.drawBitmap(bitmap, null, bitmapRect, null);

                // Undoes the translate and scale by hand so the picture below is drawn at scale 1.
                canvas.translate(pictureX, pictureY);

                canvas.scale(1 / scale, 1 / scale);
            }

            // pictureRect.left and top shift the picture on top of the same scroll, so the picture
            // is placed in unscaled pixels.
            canvas.translate(-(visibleRect.left + pictureRect.left + offsetX), -(visibleRect.top + pictureRect.top + offsetY));

            canvas.drawPicture(picture);

            canvas.restoreToCount(restoreTo);
        }

        // The frame is drawn even when there is no picture.
        if (visibleRect.width() != 0) {
            canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, framePaint);
        }
    }
}
