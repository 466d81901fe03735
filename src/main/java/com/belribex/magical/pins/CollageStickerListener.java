/*
 * Handles sticker view events for the collage editor. It keeps the TextStickerHelper registry in
 * step with added and deleted stickers, and it opens or closes the text tool panel that matches a
 * text sticker's type. When a sticker is deselected, it commits the editing fragment that is open.
 * Sticker actions go behind a confirmation dialog while TextStickerHelper.alignmentChanged is set.
 */
package com.belribex.magical.pins;

import com.belribex.artists.R;
import com.belribex.magical.ConfirmDialog2;
import com.belribex.magical.Sticker;
import com.belribex.magical.StickerAction;
import com.belribex.magical.StickerEditFragment2;
import com.belribex.magical.TextSticker;
import com.belribex.magical.TextSticker2;
import com.belribex.magical.TextStickerHelper;
import com.belribex.magical.TextStyleFragment;
import com.xiaopo.flying.sticker.StickerView;

final class CollageStickerListener implements StickerView.OnStickerOperationListener {
    final CutpasteActivity cutpasteActivity;

    CollageStickerListener(CutpasteActivity activity) {
        this.cutpasteActivity = activity;
    }

    public final void onStickerAdded(StickerView stickerView, Sticker sticker) {
        // Registers the sticker with TextStickerHelper. The removal path at the end of onStickerDeleted
        // unregisters it.
        TextStickerHelper.getInstance().addSticker(sticker);
    }

    /**
     * A selected TextSticker2 opens panel 1 and a plain TextSticker opens panel 0. TextSticker2 is
     * tested first, so an object of both types gets panel 1. Nothing opens without a toolbar
     * fragment.
     */
    public final void onStickerClicked(StickerView stickerView, Sticker sticker, boolean selected) {
        if (selected) {
            stickerView.setActive(true);
            if ((sticker instanceof TextSticker2)) {
                if (cutpasteActivity.toolbarFragment != null) {
                    CutpasteActivity.selectTextTool(cutpasteActivity);
                    cutpasteActivity.toolbarFragment.showPanel(1, true);
                }
            } else if (((sticker instanceof TextSticker)) && cutpasteActivity.toolbarFragment != null) {
                CutpasteActivity.selectTextTool(cutpasteActivity);
                cutpasteActivity.toolbarFragment.showPanel(0, true);
            }
        } else if (cutpasteActivity.selectedLayer != null) {
            if ((cutpasteActivity.selectedLayer instanceof StickerEditFragment2)) {
                StickerEditFragment2 localStickerEditFragment2 = (StickerEditFragment2) cutpasteActivity.selectedLayer;
                localStickerEditFragment2.onAddClicked();
                cutpasteActivity.resetLayer(cutpasteActivity.selectedLayer);
                cutpasteActivity.showToolButtons();
                cutpasteActivity.resetPanel();
            } else if ((cutpasteActivity.selectedLayer instanceof TextStyleFragment)) {
                ((TextStyleFragment) cutpasteActivity.selectedLayer).applySelection();
            }
        }
    }

    public final void onStickerDeleted(StickerView stickerView, Sticker sticker) {
        // Switches the toolbar to the tab for the sticker's type before the shared steps that
        // follow. A sticker of neither type skips the tab change but still goes through
        // markModified and removal.
        if ((sticker instanceof TextSticker2)) {
            if (cutpasteActivity.toolbarFragment != null) {
                cutpasteActivity.toolbarFragment.hidePanel(1);
                CutpasteActivity.closeToolPanel(cutpasteActivity, cutpasteActivity.currentTool);
                CutpasteActivity.clearToolSelection(cutpasteActivity, cutpasteActivity.currentTool);
            }
        } else if (((sticker instanceof TextSticker)) && cutpasteActivity.toolbarFragment != null) {
            cutpasteActivity.toolbarFragment.hidePanel(0);
            CutpasteActivity.closeToolPanel(cutpasteActivity, cutpasteActivity.currentTool);
            CutpasteActivity.clearToolSelection(cutpasteActivity, cutpasteActivity.currentTool);
        }
        CutpasteActivity.markModified(cutpasteActivity);
        TextStickerHelper.getInstance().removeSticker(sticker, true);
    }

    /**
     * The touch-finished, drag, blank-touch, flip and zoom events need no handling in the collage
     * editor.
     */
    public final void onStickerTouchFinished(StickerView stickerView, Sticker sticker) {
    }

    public final void onStickerDragged(StickerView stickerView, Sticker sticker) {
    }

    public final void onBlankTouched(StickerView stickerView) {
    }

    public final void onStickerFlipped(Sticker sticker) {
    }

    /**
     * A double tap on either text sticker type opens the text edit dialog, if a toolbar fragment
     * exists. Double taps on other stickers are ignored.
     */
    public final void onStickerDoubleTapped(Sticker sticker) {
        if (((sticker instanceof TextSticker2)) || ((sticker instanceof TextSticker))) {
            if (cutpasteActivity.toolbarFragment != null) {
                cutpasteActivity.toolbarFragment.showTextEditDialog();
            }
        }
    }

    /**
     * If the alignment flag is set, the action waits for confirmation. The positive button gets
     * the dialog, callback, sticker and drag flag so it can finish the action, and the negative
     * button only dismisses, so the callback never runs. Without the flag, the callback runs at
     * once, and a null callback means no action.
     */
    public final void onStickerAction(final Sticker sticker, final StickerAction.StickerActionCallback callback, final boolean fromDrag) {
        if (TextStickerHelper.alignmentChanged) {
            final ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(cutpasteActivity);
            confirmDialog2.setMessage(R.string.hf).setTitleText(R.string.hh).setPositiveButton(R.string.hg, new ConfirmStickerActionClick(this, confirmDialog2, callback, sticker, fromDrag))
                    .setNegativeButton(R.string.he, new DismissDialogClick(this, confirmDialog2)).show();
        } else if (callback != null) {
            callback.apply(sticker, fromDrag);
        }
    }

    public final void onStickerZoomed(StickerView stickerView, Sticker sticker) {
    }
}
