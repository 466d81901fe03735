/*
 * Draws a black mask around a centred rectangle and, when events are enabled, swallows ACTION_DOWN
 * touches that land outside that rectangle. The open rectangle is the square set by fitToRatio
 * once an image ratio is given; otherwise it is the imageWidth×imageHeight area, and that area is
 * masked only when fixedCrop is set. getCanvasRect reports the same open area, and getPaddingRect
 * reports it inset by the padding from setBgPadding. viewWidth and viewHeight come from onLayout,
 * so fitToRatio and setBgPadding give meaningful results only after layout.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BackgroundMaskView extends View {
    private boolean hasImage;
    private int scaledWidth;
    private int scaledHeight;
    private float padding;
    public int viewWidth;
    public int viewHeight;
    public int imageWidth;
    public int imageHeight;
    public boolean fixedCrop;
    private boolean enableMask;
    private boolean enableEvent;

    Rect paddingRect = new Rect();
    Rect canvasRect = new Rect();

    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public BackgroundMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event is filtered: a down outside the content rect returns true and skips
        // View's default handling, while a down inside, and every other action, goes to the
        // default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && enableEvent) {
            float x = event.getX();
            float y = event.getY();
            Rect contentRect = getCanvasRect();
            if (contentRect.contains((int) x, (int) y)) {
                return super.onTouchEvent(event);
            } else {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!enableMask) {
            return;
        }
        // Without an image nothing is drawn unless fixedCrop is set; the four rectangles are a top
        // band, a left bar, a right bar and a bottom band, leaving the centred hole unpainted.
        if (!hasImage) {
            if (fixedCrop) {
                maskPaint.setColor(Color.BLACK);
                canvas.drawRect(0, 0, getWidth(), (getHeight() - imageHeight) / 2, maskPaint);
                canvas.drawRect(0, (getHeight() - imageHeight) / 2,
                        (getWidth() - imageWidth) / 2, (getHeight() + imageHeight) / 2, maskPaint);
                canvas.drawRect((getWidth() + imageWidth) / 2, (getHeight() - imageHeight) / 2,
                        getWidth(), (getHeight() + imageHeight) / 2, maskPaint);
                canvas.drawRect(0, (getHeight() + imageHeight) / 2, getWidth(), getHeight(), maskPaint);
            }
        } else {
            // With an image the hole is the fitted square; for a 1080×1920 view and a 1080 square,
            // the top and bottom bands are 420 px and the side bars have zero width.
            maskPaint.setColor(Color.BLACK);
            canvas.drawRect(0, 0, getWidth(), (getHeight() - scaledHeight) / 2, maskPaint);
            canvas.drawRect(0, (getHeight() - scaledHeight) / 2,
                    (getWidth() - scaledWidth) / 2, (getHeight() + scaledHeight) / 2, maskPaint);
            canvas.drawRect((getWidth() + scaledWidth) / 2, (getHeight() - scaledHeight) / 2,
                    getWidth(), (getHeight() + scaledHeight) / 2, maskPaint);
            canvas.drawRect(0, (getHeight() + scaledHeight) / 2, getWidth(), getHeight(), maskPaint);
        }
    }

    public final void fitToRatio(int w, int h) {
        // A -1 in either dimension clears the image state, so getPaddingRect and getCanvasRect
        // fall back to the imageWidth×imageHeight area.
        if (h == -1 || w == -1) {
            scaledHeight = 0;
            scaledWidth = 0;
            hasImage = false;
            padding = 0;
            invalidate();
        } else {
            hasImage = true;
            // Both sides are cut to the smaller one, so the fitted shape is always square.
            if (h > w) {
                h = w;
            } else if (h < w) {
                w = h;
            }
            float widthRatio = viewWidth * 1.0f / w;
            float heightRatio = viewHeight * 1.0f / h;
            // The smaller ratio is the limiting side; for a 1080×1920 view and w=h=500, widthRatio
            // 2.16 is less than heightRatio 3.84, so the square is 1080×1080.
            if (widthRatio > heightRatio) {
                scaledHeight = (int) (h * heightRatio);
                scaledWidth = scaledHeight;
            } else {
                scaledWidth = (int) (w * widthRatio);
                scaledHeight = scaledWidth;
            }
            invalidate();
        }
    }

    public void setBgPadding(int progress) {
        if (this.hasImage) {
            // Padding is progress percent of a tenth of the view width; progress 50 on a 1080-wide
            // view gives 54 px. Calls are ignored while no image is set.
            padding = viewWidth / 10f / 100 * progress;
            invalidate();
        }
    }

    /**
     * Stores the padding without invalidating, so the new value shows only on the next redraw.
     */
    public void setRestorePadding(float padding) {
        this.padding = padding;
    }

    public float getPadding() {
        return this.padding;
    }

    public Rect getPaddingRect() {
        // A scaledWidth of 0 means no square has been fitted, or it was cleared by fitToRatio(-1,
        // ...), so the unpadded image rect is used.
        if (scaledWidth == 0) {
            paddingRect.set((getWidth() - imageWidth) / 2, (getHeight() - imageHeight) / 2,
                    (getWidth() + imageWidth) / 2, (getHeight() + imageHeight) / 2);
        } else {
            paddingRect.set((int) ((getWidth() - scaledWidth) / 2 + padding), (int) ((getHeight() - scaledHeight) / 2 + padding),
                    (int) ((getWidth() + scaledWidth) / 2 - padding), (int) ((getHeight() + scaledHeight) / 2 - padding));
        }
        // The same Rect instance is returned on every call, so a caller that keeps it sees it
        // change on the next call.
        return paddingRect;
    }

    public Rect getCanvasRect() {
        if (!hasImage) {
            canvasRect.set((getWidth() - imageWidth) / 2, (getHeight() - imageHeight) / 2,
                    (getWidth() + imageWidth) / 2, (getHeight() + imageHeight) / 2);
        } else {
            canvasRect.set((getWidth() - scaledWidth) / 2, (getHeight() - scaledHeight) / 2,
                    (getWidth() + scaledWidth) / 2, (getHeight() + scaledHeight) / 2);
        }
        return canvasRect;
    }

    public void setEnableMask(boolean enableMask) {
        this.enableMask = enableMask;
        invalidate();
    }

    public void setEnableEvent(boolean enableEvent) {
        this.enableEvent = enableEvent;
    }
}
