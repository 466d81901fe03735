package com.belribex.magical.pins;

import android.view.View;

import com.belribex.magical.ConfirmDialog2;
import com.belribex.magical.Sticker;
import com.belribex.magical.StickerAction;

/**
 * Positive button of the alignment confirmation. It runs the deferred sticker action with the
 * sticker and flag captured when the dialog opened.
 */
final class CutpasteActivity$10$2
        implements View.OnClickListener
{
    final CutpasteActivity$10 this$1;
    final ConfirmDialog2 dialog;
    final StickerAction.StickerActionCallback callback;
    final Sticker val$sticker;
    final boolean val$fromDrag;

    CutpasteActivity$10$2(CutpasteActivity$10 paramAnonymous10, ConfirmDialog2 paramConfirmDialog2, StickerAction.StickerActionCallback paramStickerActionCallback, Sticker paramSticker, boolean paramBoolean) {
        this.this$1 = paramAnonymous10;
        this.dialog = paramConfirmDialog2;
        this.callback = paramStickerActionCallback;
        this.val$sticker = paramSticker;
        this.val$fromDrag = paramBoolean;
    }

    @Override
    public final void onClick(View paramAnonymousView)
    {
        this.dialog.dismiss();
        // The callback may be null; confirming then only closes the dialog.
        if (this.callback != null) {
            this.callback.apply(this.val$sticker, this.val$fromDrag);
        }
    }
}
