/*
 * Tall variant of the handle panel: it keeps its state in BeautyData's tall fields, stretches with
 * the slim flag cleared and opens the "height" help page.
 */
package com.belribex.magical;

import android.os.Bundle;

import com.belribex.entity.BeautyData;

public class TallFragment extends AdjustHandleFragment {

    public static TallFragment newInstance() {
        TallFragment pane = new TallFragment();
        Bundle args = new Bundle();
        pane.setArguments(args);
        return pane;
    }

    @Override
    public float computeOffset(float w, float h, float progress) {
        // A positive offset in proportion to height: a 2000 px high source at progress 0.25 gives
        // 75.
        return h * 0.15f * progress;
    }

    @Override
    public void storeSettings(BeautyData setting, float[] center, float value, float progress) {
        // value is the offset from computeOffset, kept as the tall height that SlimFragment's
        // preview layers after its own stretch.
        setting.setTallStart(center);
        setting.setTallHeight(value);
        setting.setTallIntensity(progress);
    }

    @Override
    public float[] loadStart(BeautyData setting) {
        return setting.getTallStart();
    }

    @Override
    public float loadSize(BeautyData setting) {
        return setting.getTallHeight();
    }

    @Override
    public float loadIntensity(BeautyData setting) {
        return setting.getTallIntensity();
    }

    @Override
    public boolean isSlim() {
        return false;
    }

    @Override
    protected String getManualTag() {
        return "height";
    }
}
