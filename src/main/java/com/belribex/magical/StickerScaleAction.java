/*
 * Drag handler for the scale handle. On press it saves the sticker's matrix, its centre and a
 * measure of the touch point, and on each move it restores that matrix and applies the change from
 * the press measure to the current one. Each move is therefore relative to the press, not to the
 * previous move. Subclasses override measure and transform; the rotate handle uses an angle.
 */
package com.belribex.magical;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

/**
 * Scale handle: dragging it scales the current sticker about its centre.
 */
public class StickerScaleAction implements OnStickerTouchListener {
    private final Matrix downMatrix = new Matrix();
    private PointF center;
    /**
     * Measure taken at press, the baseline for every move of this drag.
     */
    private float down;

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        downMatrix.set(sticker.matrix);
        center = sticker.getCenterPoint();
        down = measure(center, event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        // center is null before a press and after release, so a move without a press is ignored.
        if (sticker == null || center == null) {
            return;
        }
        // Restoring first keeps scales from compounding: moving from distance 50 to 75 gives
        // exactly 1.5x the press state.
        sticker.matrix.set(downMatrix);
        transform(sticker.matrix, down, measure(center, event), center);
        stickerView.invalidate();
        if (stickerView.operationListener != null) {
            stickerView.operationListener.onStickerZoomed(stickerView, sticker);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        center = null;
    }

    /** The handle's distance from the centre. */
    float measure(PointF center, MotionEvent event) {
        float dx = event.getX() - center.x;
        float dy = event.getY() - center.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    void transform(Matrix matrix, float down, float now, PointF center) {
        // A press exactly on the centre measures 0; skipping avoids dividing by zero and leaves
        // the sticker unchanged.
        if (down != 0) {
            matrix.postScale(now / down, now / down, center.x, center.y);
        }
    }
}
