/*
 * Seek-bar panel for one cleanser intensity in BeautyData. Each progress change is written at once
 * for live preview, and finishEditing then either keeps the seek bar value or puts back the value
 * read in bindPanel, but only if the user moved the bar.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.entity.BeautyData;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;

public class CleanserFragment extends AdjustPanelFragment {

    /**
     * Intensity read in bindPanel; finishEditing writes it back on cancel.
     */
    private float cleanserIntensity;

    /**
     * Set only by user-driven changes, so the setProgress call in bindPanel alone never triggers
     * the save or restore in finishEditing.
     */
    private boolean changed;

    public static CleanserFragment newInstance() {
        CleanserFragment fragment = new CleanserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.be, container, false);
        }

        // 初始化视图
        initViews(savedInstanceState);

        return rootView;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        seekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                BeautyData beautyData = host.getBeautyData();
                // Also runs for programmatic changes such as bindPanel's setProgress, so
                // BeautyData always holds the bar's current value.
                beautyData.setCleanserIntensity(progress / 100f);
                host.setBeautyData(beautyData);

                if (fromUser) changed = true;
            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch(AdjustSeekBar seekBar) {

            }
        });
    }

    @Override
    public void bindPanel(String title, boolean showCompareButton, int toolType, boolean adjustable, boolean resetEnabled) {
        super.bindPanel(title, showCompareButton, toolType, adjustable, resetEnabled);

        cleanserIntensity = host.getBeautyData().getCleanserIntensity();
        // Converts 0..1 to progress, e.g. 0.45 becomes 45.
        seekBar.setProgress((int) (cleanserIntensity * 100));
    }

    @Override
    protected void finishEditing(boolean success) {
        if (changed) {
            // Cleared so the next panel session starts unchanged.
            changed = false;

            BeautyData beautyData = host.getBeautyData();
            // On cancel, the stored bind-time intensity is written back instead of the bar's
            // value.
            if (success) cleanserIntensity = seekBar.getProgress() / 100f;
            beautyData.setCleanserIntensity(cleanserIntensity);
            host.setBeautyData(beautyData);
        }

        super.finishEditing(success);
    }
}
