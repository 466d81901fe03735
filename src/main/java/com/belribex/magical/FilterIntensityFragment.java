/*
 * Panel for tuning the current filter's LUT intensity with a 0–100 slider mapped to 0.0–1.0.
 * Slider moves preview the value on the host's FilterBean through applyIntensity, while the
 * intensity field holds the value to fall back to. Confirm copies the slider into that field,
 * calls host.onEditChanged and closes; cancel and back close directly. Because dismissPanel always
 * reapplies the field, an unconfirmed drag is undone: a filter at 0.75 shows 75, dragging to 40
 * previews 0.4, and cancelling applies 0.75 again.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;

import java.util.Locale;

/**
 * 滤镜强度调节面板
 */
public class FilterIntensityFragment extends BaseFragment4 implements View.OnClickListener, BaseActivity.BackInterceptor {
    /**
     * The committed intensity, set by bindFilter and by confirm and reapplied on every dismiss.
     */
    private float intensity;
    private TextView intensityText;
    private AdjustSeekBar intensitySeekBar;
    /**
     * Told when a slider drag begins and ends; it may be null.
     */
    public IntensityListener listener;

    public static FilterIntensityFragment newInstance() {
        FilterIntensityFragment fragment = new FilterIntensityFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected View rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, but the views are looked up and the listeners set
        // again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.by, container, false);
        }

        intensityText = (TextView) rootView.findViewById(R.id.qr);
        intensitySeekBar = (AdjustSeekBar) rootView.findViewById(R.id.f0);
        intensitySeekBar.setMin(0);
        intensitySeekBar.setMax(100);
        intensitySeekBar.setCenterProgress(0);
        rootView.findViewById(R.id.bi).setOnClickListener(this);
        rootView.findViewById(R.id.bx).setOnClickListener(this);

        intensitySeekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                // Live preview with enable false; the committed value in intensity stays
                // unchanged.
                applyIntensity(progress / 100f, false);
            }

            @Override
            public final void onStartTrackingTouch() {
                if (listener != null) {
                    listener.onDragStart();
                }
            }

            @Override
            public final void onStopTrackingTouch(AdjustSeekBar seekBar) {
                float intensity = seekBar.getProgress() / 100f;
                // The final drag position is applied with enable true, but it is still not
                // committed until confirm.
                applyIntensity(intensity, true);

                if (listener != null) {
                    listener.onDragStop();
                }
            }
        });
        return rootView;
    }

    /**
     * Must be called after onCreateView, since it writes to the text and slider views; a null
     * filter leaves the panel unchanged.
     */
    public final void bindFilter(FilterBean filter) {
        if (filter != null) {
            intensity = filter.getLutIntensity();
            intensityText.setText(String.format(Locale.getDefault(), "%s / %s", filter.getName(), filter.getCategoryName()));
            // Rounded onto the slider's integer scale, e.g. 0.756 becomes 76.
            intensitySeekBar.setProgress(Math.round(filter.getLutIntensity() * 100));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bi:
                onCancel();
                break;

            case R.id.bx:
                // Committing before dismissPanel makes its reapply keep the new value instead of
                // restoring the old one.
                intensity = intensitySeekBar.getProgress() / 100f;
                if (host != null)
                    host.onEditChanged();
                dismissPanel();
                break;
        }
    }

    private void onCancel() {
        dismissPanel();
    }

    @Override
    public final boolean interceptBack() {
        dismissPanel();
        return true;
    }

    public final void dismissPanel() {
        applyIntensity(intensity, false);
        if (host != null)
            host.closeFragment(this);
    }

    /**
     * Does nothing without a host; otherwise the host's filter is updated when present and handed
     * back through setFilterBean even when it is null.
     */
    private void applyIntensity(float intensity, boolean enable) {
        if (host != null) {
            FilterBean filter = host.getFilterBean();
            if (filter != null)
                filter.setLutIntensity(intensity);
            host.setFilterBean(filter, enable);
        }
    }

    public interface IntensityListener {
        void onDragStart();

        void onDragStop();
    }
}
