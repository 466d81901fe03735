package com.belribex.magical.edit;

import com.belribex.magical.edit.entity.EditCropBitmap;

/**
 * Applies the crop off the UI thread, then shows the result on the UI thread.
 */
public final class CropApplyTask implements Runnable {

    final ImageEditActivity activity;
    final EditCropBitmap bitmap;

    public CropApplyTask(ImageEditActivity activity, EditCropBitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    /**
     * applyCrop runs on the calling thread. Only afterwards does the UI thread show
     * activity.currentBitmap and hide the loading indicator.
     */
    @Override
    public final void run() {
        ImageEditActivity.applyCrop(activity, bitmap);

        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                activity.applyBitmap(activity.currentBitmap);
                activity.hideLoading();
            }
        });
    }
}
