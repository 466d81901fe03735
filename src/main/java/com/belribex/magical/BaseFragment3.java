package com.belribex.magical;

import android.content.Context;

/**
 * Panel whose host activity opens and closes panels and is told of applied edits. The host is
 * bound when the fragment attaches.
 */
public abstract class BaseFragment3 extends BaseFragment {
    public EditStateListener host;
    /**
     * Set once the fragment is destroyed, so late callbacks leave its views alone.
     */
    public boolean destroyed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = context instanceof EditStateListener ? (EditStateListener) context : null;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    public interface EditStateListener {
        void openFragment(BaseFragment fragment);

        void closeFragment(BaseFragment fragment);

        void onEditChanged();
    }

    public interface LayerEventListener extends BaseCallback2 {
    }
}
