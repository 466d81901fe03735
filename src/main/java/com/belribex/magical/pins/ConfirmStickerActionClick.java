/*
 * Click handler for a confirm dialog's button: it closes the dialog first, then passes the
 * captured sticker and its fromDrag flag to the action callback, so the sticker action runs only
 * once the user confirms.
 */
package com.belribex.magical.pins;

import android.view.View;

import com.belribex.magical.ConfirmDialog2;
import com.belribex.magical.Sticker;
import com.belribex.magical.StickerAction;

final class ConfirmStickerActionClick
        implements View.OnClickListener
{
    final CollageStickerListener listener;
    final ConfirmDialog2 dialog;
    final StickerAction.StickerActionCallback callback;
    final Sticker sticker;
    final boolean fromDrag;

    ConfirmStickerActionClick(CollageStickerListener listener, ConfirmDialog2 dialog, StickerAction.StickerActionCallback callback, Sticker sticker, boolean fromDrag) {
        this.listener = listener;
        this.dialog = dialog;
        this.callback = callback;
        this.sticker = sticker;
        this.fromDrag = fromDrag;
    }

    @Override
    public final void onClick(View view)
    {
        this.dialog.dismiss();
        // With a null callback the dialog still closes, but no action is applied.
        if (this.callback != null) {
            this.callback.apply(this.sticker, this.fromDrag);
        }
    }
}
