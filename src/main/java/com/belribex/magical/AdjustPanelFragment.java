/*
 * Base panel for the editing tools: it inflates a layout with a title, a seek bar, optional help
 * and reset buttons, and cancel and confirm buttons, and routes their clicks. Subclasses call
 * bindPanel to set up the bar and title. finishEditing ends every way out: confirm applies, while
 * cancel and the back key discard. Closing always goes through the activity's closeFragment.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;
import com.belribex.magical.ui.WebActivity;

import java.util.Locale;

public class AdjustPanelFragment extends BaseEditFragment implements View.OnClickListener, BaseActivity.BackInterceptor {

    /**
     * Progress restored by the reset button; it is 0 unless a subclass changes it.
     */
    protected int defaultProgress = 0;
    protected int savedValue;

    protected View rootView;
    protected View helpButton;
    protected AdjustSeekBar seekBar;
    protected View resetView;

    private TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused on later onCreateView calls. initViews still runs
        // every time, so lookups and listeners are redone.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.be, container, false);
        }
        initViews(savedInstanceState);
        return rootView;
    }

    /**
     * Help and reset are optional in a layout and get listeners only when present, while the
     * cancel and confirm views must exist.
     */
    protected void initViews(Bundle savedInstanceState) {
        titleText = (TextView) rootView.findViewById(R.id.qr);
        seekBar = (AdjustSeekBar) rootView.findViewById(R.id.ac);
        helpButton = rootView.findViewById(R.id.bt);
        if (helpButton != null)
            helpButton.setOnClickListener(this);
        resetView = rootView.findViewById(R.id.c8);
        if (resetView != null)
            resetView.setOnClickListener(this);
        rootView.findViewById(R.id.bi).setOnClickListener(this);
        rootView.findViewById(R.id.bx).setOnClickListener(this);
    }

    /**
     * Sets the bar to 0..100, or -100..100 when showNegative is true, centred on 0, and shows the
     * white centre marker only for the two-sided range. Here value is only kept in savedValue; it
     * does not move the bar.
     */
    public void bindPanel(String title, boolean showNegative, int value, boolean showHelp, boolean showReset) {
        titleText.setText(title);
        seekBar.setMax(100);
        seekBar.setMin(showNegative ? -100 : 0);
        seekBar.setCenterProgress(0);
        seekBar.setProgressCenterHelpColor(showNegative ? 0xffffffff : 0);
        savedValue = value;
        if (helpButton != null)
            helpButton.setVisibility(showHelp ? View.VISIBLE : View.GONE);
        if (resetView != null)
            resetView.setVisibility(showReset ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bi:
                onCancel();
                break;
            case R.id.bt: {
                // Help opens only for a non-empty tag, and the base returns null, so the button
                // does nothing unless a subclass supplies one.
                String tag = getManualTag();
                if (!TextUtils.isEmpty(tag)) {
                    // Help page, with a language parameter for the Chinese locales
                    String URL_MANUAL = "https://manual.example/h5_manual/h5_manual.html?";
                    if (Locale.TRADITIONAL_CHINESE.equals(LocaleUtils2.getNormalizedLocale())) {
                        URL_MANUAL += "lan=TC&";
                    } else if (Locale.SIMPLIFIED_CHINESE.equals(LocaleUtils2.getNormalizedLocale())) {
                        URL_MANUAL += "lan=SC&";
                    }
                    URL_MANUAL += "href=" + tag;
                    WebActivity.startWithBackground(getActivity(), URL_MANUAL);
                }
                break;
            }
            case R.id.bx:
                finishEditing(true);
                break;
            case R.id.c8:
                resetProgress();
                break;
        }
    }

    /**
     * Cancel button hook; the back key skips it and calls finishEditing(false) directly.
     */
    protected void onCancel() {
        finishEditing(false);
    }

    /**
     * Only moves the bar; whatever reacts to the change is up to the bar's listener.
     */
    protected void resetProgress() {
        seekBar.setProgress(defaultProgress);
    }

    protected String getManualTag() {
        return null;
    }

    /**
     * Only an applied finish notifies the host, and it does so before the panel is closed.
     */
    protected void finishEditing(boolean apply) {
        if (apply && host != null) {
            host.onEditChanged();
        }
        ImageEditActivity activity = (ImageEditActivity) getActivity();
        if (activity != null) {
            activity.closeFragment(this);
        }
    }

    @Override
    public final boolean interceptBack() {
        finishEditing(false);
        return true;
    }
}
