/*
 * Mask-editing panel for dark circles: it supplies MaskEditFragment with the mask bitmap and
 * intensity stored in BeautyData, writes both back through applyMask, and gives a default progress
 * of 0.7 plus the two string resources used for track start and stop.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.belribex.artists.R;
import com.belribex.entity.BeautyData;

public class DarkCircleFragment extends MaskEditFragment {

    public static DarkCircleFragment newInstance() {
        DarkCircleFragment fragment = new DarkCircleFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public Bitmap createMaskBitmap(BeautyData beautyData) {
        return beautyData.getDispelBlackImg();
    }

    @Override
    public float getSavedProgress(BeautyData beautyData) {
        return beautyData.getDispelBlackIntensity();
    }

    @Override
    public void applyMask(BeautyData beautyData, Bitmap maskBitmap, float progress) {
        beautyData.setDispelBlackImg(maskBitmap);
        beautyData.setDispelBlackIntensity(progress);
    }

    @Override
    public float getDefaultProgress() {
        // Fraction on the same 0..1 scale as the stored intensity.
        return 0.7f;
    }

    @Override
    public int getTrackStartId() {
        return R.string.bw;
    }

    @Override
    public int getTrackStopId() {
        return R.string.c1;
    }

    @Override
    protected String getManualTag() {
        return "darkCircle";
    }
}
