/*
 * Edits one scalar adjustment, chosen by the paramType code, with a single seek bar and previews
 * it as the user edits. configure uses the views, so it must follow onCreateView. It reads the
 * current value from the host's AdjustmentData, where values are fractions, while the bar works in
 * hundredths. Each bar move writes progress/100 to the host, and paramValue holds the value to
 * keep on close. Confirm replaces paramValue with the bar's progress, while cancel and back write
 * the held value back. Type, value and sign mode survive recreation through the saved state.
 */
package com.belribex.magical;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.entity.AdjustmentData;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;

public class ParamAdjustFragment extends BaseFragment2 implements View.OnClickListener, BaseActivity.BackInterceptor {

    protected View rootView;
    private TextView titleText;
    private AdjustSeekBar seekBar;
    /**
     * Code of the adjusted field; 1 to 9 and 11 map to fields in setParamValue and getParamValue.
     */
    int paramType;
    /**
     * Committed value in hundredths, for example 26 for an intensity of 0.26.
     */
    private int paramValue = 0;
    /**
     * When true the bar spans -100..100 for two-sided adjustments; otherwise it spans 0..100.
     */
    private boolean plusAndMinus;

    public static ParamAdjustFragment newInstance() {
        return new ParamAdjustFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.br, container, false);

        titleText = (TextView) rootView.findViewById(R.id.qr);
        seekBar = (AdjustSeekBar) rootView.findViewById(R.id.ac);

        rootView.findViewById(R.id.bi).setOnClickListener(this);
        rootView.findViewById(R.id.bx).setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                float value = ((float) progress) / 100.0f;
                setParamValue(paramType, value);
            }

            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onStopTrackingTouch(AdjustSeekBar seekBar) {
            }
        });
        // Restored values replace the defaults before the bar is set up, so the bar shows the
        // saved range and progress.
        if (savedInstanceState != null) {
            plusAndMinus = savedInstanceState.getBoolean(ARG_KEY_PLUS_AND_MINUS);
            paramType = savedInstanceState.getInt(ARG_KEY_PARAM_TYPE);
            paramValue = savedInstanceState.getInt(ARG_KEY_PARAM_RESULTS);
        }
        seekBar.setMax(100);
        seekBar.setMin(plusAndMinus ? -100 : 0);
        seekBar.setCenterProgress(0);
        // The center marker is shown only on two-sided bars.
        seekBar.setProgressCenterHelpColor(plusAndMinus ? Color.WHITE : Color.TRANSPARENT);
        seekBar.setProgress(paramValue);
        return rootView;
    }

    /**
     * Resets the bar for the new type, then loads the host's current value rounded to hundredths,
     * so 0.257 becomes 26. With no data the bar starts at 0.
     */
    public void configure(String title, boolean plusAndMinus, int type) {
        titleText.setText(title);
        seekBar.setMax(100);
        this.plusAndMinus = plusAndMinus;
        seekBar.setMin(plusAndMinus ? -100 : 0);
        seekBar.setCenterProgress(0);
        seekBar.setProgress(0);
        seekBar.setProgressCenterHelpColor(plusAndMinus ? Color.WHITE : Color.TRANSPARENT);

        paramType = type;
        paramValue = 0;
        if (host != null) {
            AdjustmentData data = host.getAdjustmentData();
            float prevValue = data != null ? getParamValue(data, type) : 0;
            paramValue = Math.round(prevValue * 100);
        }

        seekBar.setProgress(paramValue);
    }

    private static final String ARG_KEY_PARAM_TYPE = "key_param_type";
    private static final String ARG_KEY_PARAM_RESULTS = "key_param_results";
    private static final String ARG_KEY_PLUS_AND_MINUS = "key_plus_and_minus";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_KEY_PARAM_TYPE, paramType);
        outState.putInt(ARG_KEY_PARAM_RESULTS, paramValue);
        outState.putBoolean(ARG_KEY_PLUS_AND_MINUS, plusAndMinus);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bi:
                onCancel();
                break;
            case R.id.bx:
                // Confirm keeps the bar's current progress as the value to write on close.
                paramValue = seekBar.getProgress();
                if (host != null) {
                    host.onEditChanged();
                    // aberration (11) and vignette (8) need an extra refresh
                    if (paramType == 11) {
                        host.markAberrationAdjusted();
                    }
                    if (paramType == 8) {
                        host.markVignetteAdjusted();
                    }
                }
                applyAndClose();
                break;
        }
    }

    private void onCancel() {
        // Cancel writes back paramValue, which still holds the value loaded by configure, undoing
        // the live preview.
        applyAndClose();
    }

    @Override
    public boolean interceptBack() {
        applyAndClose();
        return true;
    }

    private void applyAndClose() {
        // Runs for confirm, cancel and back alike; only confirm changes paramValue beforehand.
        float value = paramValue / 100.0f;
        setParamValue(paramType, value);
        if (host != null) host.closeFragment(this);
    }

    public void setParamValue(int paramType, float value) {
        if (host != null) {
            AdjustmentData data = host.getAdjustmentData();
            if (data == null) {
                data = new AdjustmentData();
            }
            // An unchanged value skips the update, so the host isn't told about repeated writes
            // from the bar. A missing AdjustmentData is replaced by a new one, and codes with no
            // case change no field.
            float prevValue = getParamValue(data, paramType);
            if (prevValue != value) {
                switch (paramType) {
                    case 1:
                        data.setExposureIntensity(value);
                        break;
                    case 2:
                        data.setContrastIntensity(value);
                        break;
                    case 3:
                        data.setStructureIntensity(value);
                        break;
                    case 4:
                        data.setSaturationIntensity(value);
                        break;
                    case 5:
                        data.setTemperatureIntensity(value);
                        break;
                    case 6:
                        data.setGrainIntensity(value);
                        break;
                    case 7:
                        data.setFadeIntensity(value);
                        break;
                    case 8:
                        data.setVignetteIntensity(value);
                        break;
                    case 9:
                        data.setSharpenIntensity(value);
                        break;
                    case 11:
                        data.setAberrationIntensity(value);
                        break;
                }
                host.setAdjustment(data);
            }
        }
    }

    /**
     * Reads the field for the given code; unknown codes such as 10 give 0.
     */
    private static float getParamValue(AdjustmentData data, int paramType) {
        float value = 0f;
        switch (paramType) {
            case 1:
                value = data.getExposureIntensity();
                break;
            case 2:
                value = data.getContrastIntensity();
                break;

            case 3:
                value = data.getStructureIntensity();
                break;
            case 4:
                value = data.getSaturationIntensity();
                break;
            case 5:
                value = data.getTemperatureIntensity();
                break;
            case 6:
                value = data.getGrainIntensity();
                break;
            case 7:
                value = data.getFadeIntensity();
                break;
            case 8:
                value = data.getVignetteIntensity();
                break;
            case 9:
                value = data.getSharpenIntensity();
                break;
            case 11:
                value = data.getAberrationIntensity();
                break;
        }
        return value;
    }


}
