/*
 * A filter list fragment built on BaseFilterFragment that remembers the last picked position and a
 * toggle flag, and reports picks to an optional FilterListener. loadFilterLists creates it with
 * sourceType 1 and an empty argument bundle.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.magical.edit.fragment.filter.entity.FilterBean;

public class FilterFragment extends BaseFilterFragment {
    FilterFragment.FilterListener listener;
    private int selectedPosition = -1;
    private boolean selectedToggled = false;

    public static FilterFragment loadFilterLists() {
        Bundle args = new Bundle();
        FilterFragment fragment = new FilterFragment();
        fragment.sourceType = 1;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void setupRecyclerView() {
        super.setupRecyclerView();
    }

    @Override
    public final void onLoginRequired() {
        if (this.listener != null) {
            this.listener.onShow();
        }
        // The listener is told first; the analytics event is reported even when no listener is
        // set.
        AnalyticsHelper2.reportEvent(getActivity(), "filter_store_startup_source", "Camerar-Filter");
    }

    @Override
    public final void onAddFilterClick() {
        // Clears the selection: the listener receives a null filter with false, and the adapter is
        // told that no position is selected.
        this.selectedPosition = -1;
        if (this.listener != null) {
            this.listener.onFilterChanged(null, false);
        }
        filterAdapter.selectFilter(null, false, -1);
    }

    @Override
    public final void onFilterClick(FilterBean filterBean, int position) {
        // The flag flips only when the same position is clicked twice in a row, and is otherwise
        // kept from before. Clicking 3 and then 3 again sends false and then true.
        if (this.selectedPosition == position) {
            this.selectedToggled = !selectedToggled;
        }
        if (this.listener != null) {
            this.listener.onFilterChanged(filterBean, selectedToggled);
        }
        // A position of -1 still notifies the listener but leaves the stored position and the
        // adapter unchanged.
        if (position != -1) {
            this.selectedPosition = position;
            filterAdapter.selectFilter(filterBean, false, position);
        }
    }

    public interface FilterListener {
        void onShow();

        void onFilterChanged(FilterBean filterBean, boolean selected);
    }
}
