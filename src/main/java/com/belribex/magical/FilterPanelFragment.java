/*
 * Filter panel for the collage editor in CutpasteActivity. onLoginRequired shows the filter store
 * fragment and reports an analytics event. Tapping a filter that is not selected applies it
 * through host. Tapping the selected filter again opens the intensity fragment, bound to that
 * filter and using filterListener. onAddFilterClick closes the intensity panel, clears the host's
 * filter and clears the adapter's selection.
 */
package com.belribex.magical;

import com.belribex.artists.R;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;
import com.belribex.magical.pins.CutpasteActivity;

public class FilterPanelFragment extends BaseFilterFragment {

    public FilterIntensityFragment.IntensityListener filterListener;

    public static FilterPanelFragment loadFilterLists() {
        FilterPanelFragment filterPanelFragment = new FilterPanelFragment();
        // sourceType is set here, before the fragment is attached, and is the only setup this
        // factory does.
        filterPanelFragment.sourceType = 2;
        return filterPanelFragment;
    }

    @Override
    public final void onLoginRequired() {
        // The cast requires the host activity to be a CutpasteActivity; with any other activity it
        // throws ClassCastException.
        CutpasteActivity cutpasteActivity = (CutpasteActivity) getActivity();
        if (cutpasteActivity != null) {
            // Three cases: use the cached editorHost; else reuse a fragment found by its
            // class-name tag and cache it; else create a new one and switch it into R.id.ja.
            if (cutpasteActivity.editorHost == null) {
                String tag = FilterStoreFragment.class.getSimpleName();
                cutpasteActivity.editorHost = (FilterStoreFragment) cutpasteActivity.findFragment(tag);
                if (cutpasteActivity.editorHost == null) {
                    cutpasteActivity.editorHost = FilterStoreFragment.newInstance();
                    cutpasteActivity.switchFragment(cutpasteActivity.editorHost, R.id.ja,
                            R.anim.a2, R.anim.a8, tag, true);
                } else {
                    cutpasteActivity.showFragment(cutpasteActivity.editorHost,
                            R.anim.a2, R.anim.a8, true);
                }
            } else {
                cutpasteActivity.showFragment(cutpasteActivity.editorHost,
                        R.anim.a2, R.anim.a8, true);
            }

        }
        // The event is reported even when the activity is null and no fragment was shown.
        AnalyticsHelper2.reportEvent(getActivity(), "filter_store_startup_source", "CollageEditor-Filter");
    }

    @Override
    public final void onAddFilterClick() {
        showTrialDialog();
        if (host != null) {
            host.setFilterBean(null, true);
        }
        // A null filter with position -1 clears the adapter's selection.
        filterAdapter.selectFilter(null, false, -1);
    }

    @Override
    public final void onFilterClick(FilterBean filter, int position) {
        // Example: with filter A selected, tapping B applies B, and tapping A again opens the
        // intensity panel. Position -1 always applies the filter and skips the panel.
        if (!filter.equals(filterAdapter.selectedFilter) || position == -1) {
            if (host != null) {
                host.setFilterBean(filter, true);
            }
        } else {
            FilterIntensityFragment.IntensityListener intensityListener = filterListener;
            String FilterIntensityFragmentName = FilterIntensityFragment.class.getSimpleName();
            FilterIntensityFragment filterIntensityFragment
                    = (FilterIntensityFragment) findFragment(FilterIntensityFragmentName);
            if (filterIntensityFragment == null) {
                filterIntensityFragment = FilterIntensityFragment.newInstance();
                switchFragment(filterIntensityFragment, R.id.iv, 0, 0,
                        FilterIntensityFragmentName, false);
            }
            // The listener is set on every tap, so a reused fragment also gets the current
            // filterListener.
            filterIntensityFragment.listener = intensityListener;
            filterIntensityFragment.bindFilter(filter);
            if (host != null) {
                host.openFragment(filterIntensityFragment);
            }
        }
        // Position -1 leaves the adapter's selection unchanged.
        if (position != -1) {
            filterAdapter.selectFilter(filter, false, position);
        }
    }

    /**
     * Closes the intensity panel only when it exists and is visible; otherwise does nothing.
     */
    public final void showTrialDialog() {
        FilterIntensityFragment filterIntensityFragment = (FilterIntensityFragment) findFragment(FilterIntensityFragment.class.getSimpleName());
        if (filterIntensityFragment != null && isFragmentVisible(filterIntensityFragment)) {
            filterIntensityFragment.dismissPanel();
        }
    }
}
