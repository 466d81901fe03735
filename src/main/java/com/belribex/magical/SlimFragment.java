/*
 * Slim variant of the handle panel: it keeps its state in BeautyData's slim fields, stretches with
 * the slim flag set and opens the "slim" help page.
 */
package com.belribex.magical;

import android.os.Bundle;

import com.belribex.entity.BeautyData;

public class SlimFragment extends AdjustHandleFragment {

    public static SlimFragment newInstance() {
        SlimFragment pane = new SlimFragment();
        Bundle args = new Bundle();
        pane.setArguments(args);
        return pane;
    }

    @Override
    public float computeOffset(float w, float h, float progress) {
        // A negative offset in proportion to width: a 1000 px wide source at progress 0.4 gives
        // -60.
        return -w * 0.15f * progress;
    }

    @Override
    public void storeSettings(BeautyData setting, float[] center, float value, float progress) {
        // value is the offset from computeOffset, kept as the slim width that TallFragment's
        // preview layers after its own stretch.
        setting.setSlimStart(center);
        setting.setSlimWidth(value);
        setting.setSlimIntensity(progress);
    }

    @Override
    public float[] loadStart(BeautyData setting) {
        return setting.getSlimStart();
    }

    @Override
    public float loadSize(BeautyData setting) {
        return setting.getSlimWidth();
    }

    @Override
    public float loadIntensity(BeautyData setting) {
        return setting.getSlimIntensity();
    }

    @Override
    public boolean isSlim() {
        return true;
    }

    @Override
    protected String getManualTag() {
        return "slim";
    }
}
