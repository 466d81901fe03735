/*
 * Close-handle touch handler that acts only on release. It builds a callback that removes the
 * current sticker, then either gives it to the view's operation listener, which decides whether
 * and when to call it, or applies it at once when no listener is set.
 */
package com.belribex.magical;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

/**
 * Close handle: deletes the current sticker once the listener agrees.
 */
public class StickerAction implements OnStickerTouchListener {

    /**
     * Lets the listener confirm or drop the removal; fromDrag is passed unchanged to
     * removeSticker.
     */
    public interface StickerActionCallback {
        void apply(Sticker sticker, boolean fromDrag);
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(final StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        // A release with no current sticker does nothing.
        if (sticker == null) {
            return;
        }
        StickerActionCallback callback = new RemoveCallback(stickerView);
        if (stickerView.operationListener != null) {
            stickerView.operationListener.onStickerAction(sticker, callback, false);
        } else {
            // With no listener, removal is not deferred.
            callback.apply(sticker, false);
        }
    }

    private static final class RemoveCallback implements StickerActionCallback {
        private final StickerView stickerView;

        RemoveCallback(StickerView stickerView) {
            this.stickerView = stickerView;
        }

        @Override
        public void apply(Sticker sticker, boolean fromDrag) {
            stickerView.removeSticker(sticker, true, fromDrag);
        }
    }
}
