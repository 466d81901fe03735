/*
 * Edits highlight and shadow intensity with two bars whose 0..100 positions map to 0..1 values on
 * the host's adjustment data. Every bar move writes both values to the host at once as a live
 * preview. Meanwhile highlightProgress and shadowProgress keep the last accepted pair. Confirm
 * copies the bar positions into that pair and tells the host an edit happened. Cancel and back
 * write the kept pair back, which undoes the preview, and then close the fragment. loadAdjustment
 * uses the bars created in onCreateView, so it must run after the view exists.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.entity.AdjustmentData;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;

public class HighlightShadowFragment extends BaseFragment2 implements View.OnClickListener, BaseActivity.BackInterceptor {
    private AdjustSeekBar shadowBar;
    private AdjustSeekBar highlightBar;
    /**
     * Reads both bars on any change, not only the one that moved, so the host always gets a
     * matching pair. fromUser is ignored, so moves made from code are previewed too.
     */
    private AdjustSeekBar.OnSeekBarChangeListener seekListener =
        new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(AdjustSeekBar seekBar, int progress,
                                          boolean fromUser) {
                saveAdjustment(highlightBar.getProgress(), shadowBar.getProgress());
            }

            @Override
            public final void onStartTrackingTouch() {
            }

            @Override
            public final void onStopTrackingTouch(AdjustSeekBar seekBar) {
            }
        };
    /**
     * Last accepted values, which dismiss restores. They stay 0 until loadAdjustment finds host
     * data or confirm runs.
     */
    private int highlightProgress = 0, shadowProgress = 0;
    protected View rootView;

    public static HighlightShadowFragment newInstance() {
        HighlightShadowFragment fragment = new HighlightShadowFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ba, container, false);
        ((TextView) rootView.findViewById(R.id.qr)).setText(R.string.bq);
        rootView.findViewById(R.id.bi).setOnClickListener(this);
        rootView.findViewById(R.id.bx).setOnClickListener(this);

        highlightBar = (AdjustSeekBar) rootView.findViewById(R.id.ai);
        shadowBar = (AdjustSeekBar) rootView.findViewById(R.id.am);
        highlightBar.setOnSeekBarChangeListener(seekListener);
        shadowBar.setOnSeekBarChangeListener(seekListener);
        return rootView;
    }

    public final void loadAdjustment() {
        // Without a host or its data, both the fields and the bars keep their current values.
        if (host != null && host.getAdjustmentData() != null) {
            AdjustmentData adjust = host.getAdjustmentData();
            // Rounds to the nearest step, so 0.456 gives 46.
            highlightProgress = Math.round(adjust.getHighlightIntensity() * 100);
            shadowProgress = Math.round(adjust.getShadowIntensity() * 100);

            highlightBar.setProgress(highlightProgress);
            shadowBar.setProgress(shadowProgress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bi:
                onCancel();
                break;
            case R.id.bx:
                // Copying the bars first makes the save inside dismiss write these accepted values
                // instead of the older ones.
                highlightProgress = highlightBar.getProgress();
                shadowProgress = shadowBar.getProgress();
                if (host != null) {
                    host.onEditChanged();
                }
                dismiss();
                break;
        }
    }

    private void onCancel() {
        dismiss();
    }

    @Override
    public final boolean interceptBack() {
        dismiss();
        return true;
    }

    private void dismiss() {
        saveAdjustment(highlightProgress, shadowProgress);
        if (host != null) {
            host.closeFragment(this);
        }
    }

    /**
     * Divides by 100, so 46 becomes 0.46. setAdjustment runs only when a value differs exactly
     * from the stored one, so a repeat of the same pair, as after confirm, pushes nothing. With no
     * host data, a new object is built and handed over only if it differs.
     */
    private void saveAdjustment(int highlightProgress, int shadowProgress) {
        final float h = highlightProgress / 100.f;
        final float s = shadowProgress / 100.f;
        if (host != null) {
            AdjustmentData adjust = host.getAdjustmentData();
            if (adjust == null) {
                adjust = new AdjustmentData();
            }
            if (adjust.getHighlightIntensity() != h ||
                adjust.getShadowIntensity() != s) {
                adjust.setHighlightIntensity(h);
                adjust.setShadowIntensity(s);

                host.setAdjustment(adjust);
            }
        }
    }
}
