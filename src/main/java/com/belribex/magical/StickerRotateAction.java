package com.belribex.magical;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

/**
 * Rotate handle: dragging it turns the current sticker about its centre.
 */
public class StickerRotateAction implements OnStickerTouchListener {
    private final Matrix downMatrix = new Matrix();
    private PointF center;
    private float downAngle;

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        downMatrix.set(sticker.matrix);
        center = sticker.getCenterPoint();
        downAngle = angle(center, event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null || center == null) {
            return;
        }
        sticker.matrix.set(downMatrix);
        sticker.matrix.postRotate(angle(center, event) - downAngle, center.x, center.y);
        stickerView.invalidate();
        if (stickerView.ˆ != null) {
            stickerView.ˆ.ʿ(stickerView, sticker);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        center = null;
    }

    private static float angle(PointF center, MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - center.y, event.getX() - center.x));
    }
}
