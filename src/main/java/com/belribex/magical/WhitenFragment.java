/*
 * Supplies the whitening version of the MaskEditFragment hooks. The mask bitmap and intensity are
 * read from and written to BeautyData's whitening fields, with a default intensity of 0.6 and
 * "whiten" as the fragment's manual tag.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.belribex.artists.R;
import com.belribex.entity.BeautyData;

public class WhitenFragment extends MaskEditFragment {
    public static WhitenFragment newInstance() {
        WhitenFragment fragment = new WhitenFragment();
        // An empty arguments bundle is attached so the fragment has arguments from the start.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override public final Bitmap createMaskBitmap(BeautyData data) {
        return data.getWhiteningImg();
    }

    @Override public final float getSavedProgress(BeautyData data) {
        return data.getWhitenIntensity();
    }

    @Override public final void applyMask(BeautyData data, Bitmap bitmap, float progress) {
        data.setWhiteningImg(bitmap);
        data.setWhitenIntensity(progress);
    }

    @Override public final float getDefaultProgress() {
        return 0.6f;
    }

    @Override public final int getTrackStartId() {
        return R.string.c0;
    }

    @Override public final int getTrackStopId() {
        return R.string.c6;
    }

    @Override protected final String getManualTag() {
        return "whiten";
    }
}
