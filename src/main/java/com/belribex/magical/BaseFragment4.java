package com.belribex.magical;

import android.content.Context;

import com.belribex.magical.edit.fragment.filter.entity.FilterBean;

/**
 * Filter panel; reads and applies the host's current filter. The host is bound when the fragment
 * attaches.
 */
public abstract class BaseFragment4 extends BaseFragment {
    public LayerUpdateListener host;
    public UndoRecorder undoRecorder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = context instanceof LayerUpdateListener ? (LayerUpdateListener) context : null;
        undoRecorder = context instanceof UndoRecorder ? (UndoRecorder) context : null;
    }

    public interface LayerUpdateListener extends BaseFragment3.EditStateListener {
        FilterBean getFilterBean();

        void setFilterBean(FilterBean filterBean, boolean fromUser);
    }

    public interface UndoRecorder {
        void saveState();
    }
}
