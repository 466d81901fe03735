package com.belribex.magical;

import android.content.Context;

import com.belribex.entity.AdjustmentData;

/**
 * Adjustment panel; reads and writes the host's AdjustmentData. The host is bound when the
 * fragment attaches.
 */
public abstract class BaseFragment2 extends BaseFragment {
    public OnAdjustListener host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = context instanceof OnAdjustListener ? (OnAdjustListener) context : null;
    }

    public interface OnAdjustListener extends BaseFragment3.EditStateListener {
        AdjustmentData getAdjustmentData();

        void setAdjustment(AdjustmentData adjustmentData);

        void markAberrationAdjusted();

        void markVignetteAdjusted();
    }
}
