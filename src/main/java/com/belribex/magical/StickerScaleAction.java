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
    private float downDistance;

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        downMatrix.set(sticker.matrix);
        center = sticker.getCenterPoint();
        downDistance = distance(center, event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null || center == null || downDistance == 0) {
            return;
        }
        float scale = distance(center, event) / downDistance;
        sticker.matrix.set(downMatrix);
        sticker.matrix.postScale(scale, scale, center.x, center.y);
        stickerView.invalidate();
        if (stickerView.ˆ != null) {
            stickerView.ˆ.ʿ(stickerView, sticker);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        center = null;
    }

    static float distance(PointF center, MotionEvent event) {
        float dx = event.getX() - center.x;
        float dy = event.getY() - center.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
