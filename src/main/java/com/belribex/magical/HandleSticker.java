/*
 * A drawable sticker used as a touch handle. It passes down, move and up events to an optional
 * touchListener, and can draw a circle of the given radius at centerX, centerY beneath its image.
 * A StickerAction listener gets move events only while the touch point passes contains.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public final class HandleSticker extends DrawableSticker implements OnStickerTouchListener {
    public int  stickerType;
    public  float radius;
    public float centerX;
    public float centerY;
    private float innerRadius;

    private boolean circleVisible;

    public OnStickerTouchListener touchListener;

    /**
     * Starts with radius 30, inner radius 10, the given type and the circle hidden; nothing shown
     * here sets circleVisible to true.
     */
    public HandleSticker(Context context, Drawable drawable, int type) {
        super(context, drawable);
        radius = 30;
        innerRadius = 10;
        stickerType = 0;
        stickerType = type;
        circleVisible = true;
        circleVisible = false;
    }

    /**
     * The circle is drawn first, so the sticker image is painted over it.
     */
    public final void drawWithHandle(Canvas canvas, Paint paint) {
        if (circleVisible) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        super.draw(canvas, true);
    }

    @Override
    public final void onActionDown(StickerView stickerView, MotionEvent event) {
        if (touchListener != null) {
            touchListener.onActionDown(stickerView, event);
        }
    }

    @Override
    public final void onActionMove(StickerView stickerView, MotionEvent event) {
        if (touchListener != null) {
            // Other listener types get every move; a StickerAction gets it only when contains
            // accepts the event's coordinates.
            if (!(touchListener instanceof StickerAction) || contains(new float[] { event.getX(), event.getY() })) {
                touchListener.onActionMove(stickerView, event);
            }
        }
    }

    @Override
    public final void onActionUp(StickerView stickerView, MotionEvent event) {
        if (touchListener != null) {
            touchListener.onActionUp(stickerView, event);
        }
    }
}
