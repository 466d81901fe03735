package com.belribex.magical;

import android.content.Context;
import android.graphics.Rect;

import com.belribex.entity.BeautyData;

/**
 * Beauty tool panel; reads and writes the host's BeautyData over the host's preview rectangle.
 * The host is bound when the fragment attaches.
 */
public abstract class BaseEditFragment extends BaseFragment {
    public OnEditListener host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = context instanceof OnEditListener ? (OnEditListener) context : null;
    }

    public interface OnEditListener extends BaseFragment3.EditStateListener {
        BeautyData getBeautyData();

        void setBeautyData(BeautyData beautyData);

        void getPreviewRect(Rect out);
    }
}
