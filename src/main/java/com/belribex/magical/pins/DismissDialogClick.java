/*
 * Negative-button handler for the sticker-action confirmation dialog: it only dismisses the
 * dialog, so the pending sticker action is never applied.
 */
package com.belribex.magical.pins;

import android.view.View;

import com.belribex.magical.ConfirmDialog2;

final class DismissDialogClick
        implements View.OnClickListener
{
    final CollageStickerListener listener;
    final ConfirmDialog2 dialog;

    DismissDialogClick(CollageStickerListener listener, ConfirmDialog2 dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        this.dialog.dismiss();
    }
}
