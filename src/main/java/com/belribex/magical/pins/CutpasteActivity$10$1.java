package com.belribex.magical.pins;

import android.view.View;

import com.belribex.magical.ConfirmDialog2;

/**
 * Negative button: it only closes the dialog, so the pending sticker action is dropped.
 */
final class CutpasteActivity$10$1
        implements View.OnClickListener
{
    final CutpasteActivity$10 this$1;
    final ConfirmDialog2 dialog;

    CutpasteActivity$10$1(CutpasteActivity$10 paramAnonymous10, ConfirmDialog2 paramConfirmDialog2) {
        this.this$1 = paramAnonymous10;
        this.dialog = paramConfirmDialog2;
    }

    @Override
    public final void onClick(View paramAnonymousView)
    {
        this.dialog.dismiss();
    }
}
