package com.belribex.magical;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Rotate handle: dragging it turns the current sticker about its centre.
 */
public class StickerRotateAction extends StickerScaleAction {

    /** The handle's angle about the centre, in degrees. */
    @Override
    float measure(PointF center, MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - center.y, event.getX() - center.x));
    }

    @Override
    void transform(Matrix matrix, float down, float now, PointF center) {
        matrix.postRotate(now - down, center.x, center.y);
    }
}
