/*
 * Defers CutpasteActivity.saveWork for one activity and snapshot bitmap until the thread or
 * handler it is posted to runs it.
 */
package com.belribex.magical.pins;

import android.graphics.Bitmap;

final class SaveWorkTask
        implements Runnable
{
    final CutpasteActivity activity;
    final Bitmap snapshot;

    SaveWorkTask(CutpasteActivity activity, Bitmap snapshot) {
        this.activity = activity;
        this.snapshot = snapshot;
    }

    @Override
    public final void run()
    {
        CutpasteActivity.saveWork(this.activity, this.snapshot);
    }
}
