/*
 * Flip-handle touch handler that, on release, flips the view's current sticker in the direction
 * fixed at construction; press and move do nothing.
 */
package com.belribex.magical;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

/**
 * Flip handle: a tap flips the current sticker, 0 horizontally, 1 vertically.
 */
public class StickerFlipAction implements OnStickerTouchListener {
    /**
     * 0 flips horizontally and 1 vertically; the value is passed as is to StickerView.flip.
     */
    private final int direction;

    public StickerFlipAction(int direction) {
        this.direction = direction;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flip(stickerView.getCurrentSticker(), direction);
    }
}
