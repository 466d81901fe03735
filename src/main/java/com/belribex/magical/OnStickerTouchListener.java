/*
 * Declares one method per touch phase (down, move and up), each given the StickerView and the
 * MotionEvent.
 */
package com.belribex.magical;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

/**
 * Touch callbacks of a sticker handle.
 */
public interface OnStickerTouchListener {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
