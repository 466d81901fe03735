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

final class CutpasteActivity$10 implements StickerView.OnStickerOperationListener {
    final CutpasteActivity cutpasteActivity;

    CutpasteActivity$10(CutpasteActivity paramCutpasteActivity) {
        this.cutpasteActivity = paramCutpasteActivity;
    }

    public final void onStickerAdded(StickerView paramStickerView, Sticker paramSticker) {
        // Registers the sticker with TextStickerHelper. The removal path at the end of onStickerDeleted
        // unregisters it.
        TextStickerHelper.getInstance().addSticker(paramSticker);
    }

    public final void onStickerClicked(StickerView paramStickerView, Sticker paramSticker, boolean paramBoolean) {
        // With the flag set, the view is activated and the toolbar item matching the sticker type
        // is selected. TextSticker2 is tested first, so an object that is both types gets item 1.
        if (paramBoolean) {
            paramStickerView.setActive(true);
            if ((paramSticker instanceof TextSticker2)) {
                if (cutpasteActivity.toolbarFragment != null) {
                    CutpasteActivity.access$2000(cutpasteActivity);
                    cutpasteActivity.toolbarFragment.showPanel(1, true);
                }
            } else if (((paramSticker instanceof TextSticker)) && cutpasteActivity.toolbarFragment != null) {
                CutpasteActivity.access$2000(cutpasteActivity);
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

    public final void onStickerDeleted(StickerView paramStickerView, Sticker paramSticker) {
        // Switches the toolbar to the tab for the sticker's type before the shared steps that
        // follow. A sticker of neither type skips the tab change but still goes through
        // access$4200 and removal.
        if ((paramSticker instanceof TextSticker2)) {
            if (cutpasteActivity.toolbarFragment != null) {
                cutpasteActivity.toolbarFragment.hidePanel(1);
                CutpasteActivity.access$1100(cutpasteActivity, cutpasteActivity.currentTool);
                CutpasteActivity.access$1600(cutpasteActivity, cutpasteActivity.currentTool);
            }
        } else if (((paramSticker instanceof TextSticker)) && cutpasteActivity.toolbarFragment != null) {
            cutpasteActivity.toolbarFragment.hidePanel(0);
            CutpasteActivity.access$1100(cutpasteActivity, cutpasteActivity.currentTool);
            CutpasteActivity.access$1600(cutpasteActivity, cutpasteActivity.currentTool);
        }
        CutpasteActivity.access$4200(cutpasteActivity);
        TextStickerHelper.getInstance().removeSticker(paramSticker, true);
    }

    /**
     * The remaining callbacks below do nothing in this editor.
     */
    public final void onStickerTouchFinished(StickerView paramStickerView, Sticker paramSticker) {
    }

    public final void onStickerDragged(StickerView paramStickerView, Sticker paramSticker) {
    }

    public final void onBlankTouched(StickerView paramStickerView) {
    }

    public final void onStickerFlipped(Sticker paramSticker) {
    }

    public final void onStickerDoubleTapped(Sticker paramSticker) {
        // Only text stickers push their selection back to the toolbar.
        if (((paramSticker instanceof TextSticker2)) || ((paramSticker instanceof TextSticker))) {
            if (cutpasteActivity.toolbarFragment != null) {
                cutpasteActivity.toolbarFragment.showTextEditDialog();
            }
        }
    }

    public final void onStickerAction(final Sticker paramSticker, final StickerAction.StickerActionCallback paramStickerActionCallback, final boolean paramBoolean) {
        // While TextStickerHelper.alignmentChanged is set, the action waits behind a confirmation
        // dialog. Otherwise it is applied at once, and a null callback means nothing happens.
        if (TextStickerHelper.alignmentChanged) {
            final ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(cutpasteActivity);
            confirmDialog2.setMessage(R.string.hf).setTitleText(R.string.hh).setPositiveButton(R.string.hg, new CutpasteActivity$10$2(this, confirmDialog2, paramStickerActionCallback, paramSticker, paramBoolean))
                    .setNegativeButton(R.string.he, new CutpasteActivity$10$1(this, confirmDialog2)).show();
        } else if (paramStickerActionCallback != null) {
            paramStickerActionCallback.apply(paramSticker, paramBoolean);
        }
    }

    public final void onStickerZoomed(StickerView paramStickerView, Sticker paramSticker) {
    }
}
