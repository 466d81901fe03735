/*
 * Builds a panel of five seek bars and forwards their movement to an AdjustListener set from
 * outside. The size and opacity bars turn 0..100 progress into pixel values capped by maxSizeValue
 * and maxOpacityValue, keep the latest value and mark it as changed when a drag ends. The other
 * three bars pass raw progress straight through. refreshProgress either replays the kept values to
 * the listener or, before any drag, loads default ranges and moves the bars to match. onCreateView
 * must run before refreshProgress or setLocked, because both use the views it binds.
 */
package com.belribex.magical;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;

public class AdjustFragment extends BaseFragment5 {
    public AdjustListener listener;
    private View topRow;
    private View middleRow;
    private View bottomRow;
    private View lockedRow;
    private View lockedHint;
    public AdjustSeekBar sizeSeekBar;
    public AdjustSeekBar opacitySeekBar;
    public AdjustSeekBar blurSeekBar;
    private AdjustSeekBar lockedSeekBarA;
    private AdjustSeekBar lockedSeekBarB;
    /**
     * Stays 0 until refreshProgress sets a default, and while it is 0 the size callback receives
     * the bare fraction (0.0 to 1.0) instead of pixels.
     */
    public int maxSizeValue = 0;
    public int maxOpacityValue = 0;
    public float sizeValue = 0.0f;
    public float opacityValue = 0.0f;
    /**
     * Set only when a drag ends, so a bar moved only by code leaves the defaults in charge.
     */
    public boolean sizeChanged = false;
    public boolean opacityChanged = false;
    private boolean locked = false;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bm, container, false);
        topRow = view.findViewById(R.id.kc);
        middleRow = view.findViewById(R.id.kd);
        bottomRow = view.findViewById(R.id.k8);
        lockedRow = view.findViewById(R.id.k4);
        lockedHint = view.findViewById(R.id.kf);
        sizeSeekBar = (AdjustSeekBar) view.findViewById(R.id.nh);
        opacitySeekBar = (AdjustSeekBar) view.findViewById(R.id.ni);
        blurSeekBar = (AdjustSeekBar) view.findViewById(R.id.nf);
        lockedSeekBarA = (AdjustSeekBar) view.findViewById(R.id.ne);
        lockedSeekBarB = (AdjustSeekBar) view.findViewById(R.id.nj);
        sizeSeekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStartTrackingTouch() {

            }

            @Override
            public final void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                // Scale the 0..100 progress to the pixel range, or keep the fraction while no range is set
                float p = progress / 100f;
                // Truncates to whole pixels: with maxSizeValue 95 and progress 26, p is 0.26, 95 *
                // 0.26 = 24.7, and the value is 24.
                float value = (int) (maxSizeValue * p);
                if (maxSizeValue == 0) {
                    value = p;
                }
                sizeValue = value;
                if (listener != null) {
                    listener.onSizeChanged(value);
                }
            }

            @Override
            public final void onStopTrackingTouch(AdjustSeekBar seekBar) {
                // After this, refreshProgress replays sizeValue to the listener instead of
                // resetting it to the default.
                sizeChanged = true;
            }
        });
        opacitySeekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStartTrackingTouch() {

            }

            @Override
            public final void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                float p = progress / 100f;
                // Same scaling as the size bar: with maxOpacityValue 32 and progress 50, the value
                // is (int) 16.0 = 16, or 0.5 while the range is still 0.
                float value = (int) (maxOpacityValue * p);
                if (maxOpacityValue == 0) {
                    value = p;
                }
                opacityValue = value;
                if (listener != null) {
                    listener.onOpacityChanged(value);
                }
            }

            @Override
            public final void onStopTrackingTouch(AdjustSeekBar seekBar) {
                opacityChanged = true;
            }
        });
        blurSeekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStartTrackingTouch() {

            }

            @Override
            public final void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                // The blur bar keeps no state and is not marked as changed, so refreshProgress
                // never replays it.
                if (listener != null) {
                    listener.onBlurChanged(progress);
                }
            }

            @Override
            public final void onStopTrackingTouch(AdjustSeekBar seekBar) {

            }
        });
        lockedSeekBarA.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStartTrackingTouch() {

            }

            @Override
            public final void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                // The locked bars send raw progress, with no scaling and no stored value.
                if (listener != null) {
                    listener.onSizeProgress(progress);
                }
            }

            @Override
            public final void onStopTrackingTouch(AdjustSeekBar seekBar) {

            }
        });
        lockedSeekBarB.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStartTrackingTouch() {

            }

            @Override
            public final void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onOpacityProgress(progress);
                }
            }

            @Override
            public final void onStopTrackingTouch(AdjustSeekBar seekBar) {

            }
        });
        return view;
    }

    /**
     * Handles each bar on its own, so size can be replayed while opacity still gets its default,
     * or the other way round.
     */
    public final void refreshProgress() {
        if (sizeChanged) {
            if (listener != null) {
                listener.onSizeChanged(sizeValue);
            }
        } else {
            // At density 2.0, 36 dp becomes 72 px, sizeValue is (int) 18.72 = 18, and the bar is
            // set to (int) (1800 / 72) = 25.
            maxSizeValue = dpToPx(getContext(), 36);
            sizeValue = (int) (maxSizeValue * 0.26);
            sizeSeekBar.setProgress((int) ((sizeValue * 100f) / maxSizeValue));
        }
        if (opacityChanged) {
            if (listener != null) {
                listener.onOpacityChanged(opacityValue);
            }
        } else {
            // At density 2.0, 16 dp becomes 32 px, opacityValue is (int) 6.4 = 6, and the bar is
            // set to (int) (600 / 32) = 18.
            maxOpacityValue = dpToPx(getContext(), 16);
            opacityValue = (int) (maxOpacityValue * 0.2);
            opacitySeekBar.setProgress((int) ((opacityValue * 100f) / maxOpacityValue));
        }
    }

    /**
     * The two branches are exact opposites, so one set of rows and bars is shown at a time: the
     * three normal rows and bars, or the locked row, hint and its two bars.
     */
    public final void setLocked(boolean _locked) {
        locked = _locked;
        if (locked) {
            topRow.setVisibility(View.GONE);
            middleRow.setVisibility(View.GONE);
            bottomRow.setVisibility(View.GONE);
            lockedRow.setVisibility(View.VISIBLE);
            lockedHint.setVisibility(View.VISIBLE);
            sizeSeekBar.setVisibility(View.GONE);
            opacitySeekBar.setVisibility(View.GONE);
            blurSeekBar.setVisibility(View.GONE);
            lockedSeekBarA.setVisibility(View.VISIBLE);
            lockedSeekBarB.setVisibility(View.VISIBLE);
        } else {
            topRow.setVisibility(View.VISIBLE);
            middleRow.setVisibility(View.VISIBLE);
            bottomRow.setVisibility(View.VISIBLE);
            lockedRow.setVisibility(View.GONE);
            lockedHint.setVisibility(View.GONE);
            sizeSeekBar.setVisibility(View.VISIBLE);
            opacitySeekBar.setVisibility(View.VISIBLE);
            blurSeekBar.setVisibility(View.VISIBLE);
            lockedSeekBarA.setVisibility(View.GONE);
            lockedSeekBarB.setVisibility(View.GONE);
        }
    }

    /**
     * The float size and opacity callbacks carry scaled values, the *Progress callbacks carry the
     * locked bars' raw progress, and blur gets the integer progress widened to float.
     */
    public interface AdjustListener {
        void onSizeChanged(float size);

        void onSizeProgress(int progress);

        void onOpacityChanged(float opacity);

        void onOpacityProgress(int progress);

        void onBlurChanged(float blur);
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 36 dp at
        // density 2.625 is 94.5, plus 0.5 gives 95.
        return (int) (dp * scale + 0.5f);
    }
}
