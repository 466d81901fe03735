/*
 * Skin colour panel with three bars for white, yellow and black intensity. Each bar writes its
 * progress divided by 100 into the host's BeautyData as it moves, so the host sees changes live.
 * bindPanel records the starting values. finishEditing keeps the bar values on apply and writes
 * the recorded ones back on cancel, but only after a change reported as from the user.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.entity.BeautyData;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;

public class SkinColorFragment extends AdjustPanelFragment {

    private AdjustSeekBar yellowSeekBar;
    private AdjustSeekBar blackSeekBar;

    /**
     * Captured in bindPanel and replaced by the bar values on apply; cancel restores them.
     */
    private float whiteIntensity, yellowIntensity, skinBlackIntensity;
    /**
     * Set only when a bar reports a change as from the user; while it is false, finishEditing
     * writes nothing.
     */
    private boolean skinChanged;

    public static SkinColorFragment newInstance() {
        SkinColorFragment pane = new SkinColorFragment();
        Bundle args = new Bundle();
        pane.setArguments(args);
        return pane;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bg, container, false);
        }
        initViews(savedInstanceState);
        return rootView;
    }

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        yellowSeekBar = (AdjustSeekBar) rootView.findViewById(R.id.ad);
        blackSeekBar = (AdjustSeekBar) rootView.findViewById(R.id.ae);

        // Writes into BeautyData on every change, before any confirm; progress 35 is stored as
        // 0.35.
        seekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                BeautyData data = host.getBeautyData();
                data.setSkinColorWhiteIntensity(progress / 100f);
                host.setBeautyData(data);
                if (fromUser) {
                    skinChanged = true;
                }
            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch(AdjustSeekBar seekBar) {

            }
        });
        yellowSeekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                BeautyData data = host.getBeautyData();
                data.setSkinColorYellowIntensity(progress / 100f);
                host.setBeautyData(data);
                if (fromUser) {
                    skinChanged = true;
                }
            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch(AdjustSeekBar seekBar) {

            }
        });
        blackSeekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                BeautyData data = host.getBeautyData();
                data.setSkinColorBlackIntensity(progress / 100f);
                host.setBeautyData(data);
                if (fromUser) {
                    skinChanged = true;
                }
            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch(AdjustSeekBar seekBar) {

            }
        });
    }

    /**
     * Progress is the stored intensity times 100 truncated to int, so 0.357 shows as 35.
     */
    @Override
    public final void bindPanel(String title, boolean showNegative, int value, boolean showHelp, boolean showReset) {
        super.bindPanel(title, showNegative, value, showHelp, showReset);

        BeautyData data = host.getBeautyData();
        whiteIntensity = data.getSkinColorWhiteIntensity();
        yellowIntensity = data.getSkinColorYellowIntensity();
        skinBlackIntensity = data.getSkinColorBlackIntensity();

        seekBar.setProgress((int) (whiteIntensity * 100));
        yellowSeekBar.setProgress((int) (yellowIntensity * 100));
        blackSeekBar.setProgress((int) (skinBlackIntensity * 100));
    }

    @Override
    protected final void finishEditing(boolean apply) {
        // The flag is cleared first, so a repeated call writes nothing; on cancel the captured
        // values overwrite what the listeners stored while dragging.
        if (skinChanged) {
            skinChanged = false;
            BeautyData data = host.getBeautyData();
            if (apply) {
                // Applying makes the bars' final positions the new baseline.
                whiteIntensity = seekBar.getProgress() / 100f;
                yellowIntensity = yellowSeekBar.getProgress() / 100f;
                skinBlackIntensity = blackSeekBar.getProgress() / 100f;
            }
            data.setSkinColorWhiteIntensity(whiteIntensity);
            data.setSkinColorYellowIntensity(yellowIntensity);
            data.setSkinColorBlackIntensity(skinBlackIntensity);
            host.setBeautyData(data);
        }
        super.finishEditing(apply);
    }
}
