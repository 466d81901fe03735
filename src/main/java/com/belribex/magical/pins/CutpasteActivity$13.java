package com.belribex.magical.pins;

import android.graphics.Bitmap;

final class CutpasteActivity$13
        implements Runnable
{
    final CutpasteActivity this$0;
    final Bitmap val$snapshot;

    /**
     * Holds the bitmap reference given at construction and passes it on when run.
     */
    CutpasteActivity$13(CutpasteActivity paramCutpasteActivity, Bitmap paramBitmap) {
        this.this$0 = paramCutpasteActivity;
        this.val$snapshot = paramBitmap;
    }

    @Override
    public final void run()
    {
        CutpasteActivity.access$1200(this.this$0, this.val$snapshot);
    }
}
