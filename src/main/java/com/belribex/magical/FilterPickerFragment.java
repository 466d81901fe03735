/*
 * Hosts the filter management list and fills the adapter with rows built from the stored
 * categories, favourites and hidden categories. loadFilters first clears the list. A worker thread
 * then builds one category row per category with its filter rows, plus a favourites header placed
 * first whose children are the matching filter rows themselves, and hands the result to the
 * adapter on the main thread. Tapping R.id.mt writes favourites and hidden categories back.
 * R.id.az and back press dismiss without saving.
 */
package com.belribex.magical;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;
import com.belribex.magical.edit.fragment.filter.entity.FilterFavor;
import com.belribex.magical.edit.fragment.filter.entity.FilterItem;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.Fragment;

/**
 * Panel for arranging favourite filters and collapsing filter categories.
 */

public class FilterPickerFragment extends BaseFragment implements View.OnClickListener, BaseActivity.BackInterceptor {

    RecyclerView recyclerView;
    TextView titleView;

    private View rootView;
    private FilterListAdapter adapter;

    public static FilterPickerFragment newInstance() {
        return new FilterPickerFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.c9, viewGroup, false);

        rootView.findViewById(R.id.az).setOnClickListener(this);
        rootView.findViewById(R.id.mt).setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mk);
        titleView = (TextView) rootView.findViewById(R.id.q6);

        // The title starts invisible and fades in with scrolling, unless BillingManager reports a
        // purchase, in which case it is fully shown.
        titleView.setAlpha(0.0F);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // This is the scroll distance over which the title goes from transparent to opaque.
            private final int fadeDistance = DensityUtils.dpToPx(recyclerView.getContext(), 48.0F);

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (BillingManager.checkPurchased(getContext())) {
                    titleView.setAlpha(1.0F);
                } else {
                    TextView titleView = FilterPickerFragment.this.titleView;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) FilterPickerFragment.this.recyclerView.getLayoutManager();
                    int i = layoutManager.findFirstVisibleItemPosition();
                    View view = layoutManager.findViewByPosition(i);
                    // Scrolled distance is estimated as the first visible index × that row's
                    // height − its top, capped at fadeDistance. For example, with fadeDistance
                    // 144px, i=0 and top=-72, the alpha is 72/144 = 0.5.
                    titleView.setAlpha((float) Math.min(i * view.getHeight() - view.getTop(), fadeDistance) / fadeDistance);
                }
            }

            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter = new FilterListAdapter(getContext());
        FilterListAdapter adapter = FilterPickerFragment.this.adapter;
        // The adapter needs the RecyclerView and the touch helper before any row is bound or
        // dragged, so both are assigned here before data arrives.
        adapter.recyclerView = recyclerView;
        adapter.recyclerView.setAdapter(adapter);
        adapter.recyclerView.setLayoutManager(new LinearLayoutManager(adapter.context, 1, false));
        adapter.recyclerView.addItemDecoration(adapter.new FilterSpacingDecoration());

        adapter.touchHelper = new ItemTouchHelper(adapter.new FilterDragCallback());
        // attach the drag helper to the list
        adapter.touchHelper.attachToRecyclerView(adapter.recyclerView);

        // Change animations are off so the range-changed notifications from favourite toggles
        // rebind rows in place instead of cross-fading.
        RecyclerView.ItemAnimator animator = adapter.recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // Rows load automatically only when state is restored. Otherwise the list holds just the
        // placeholder until loadFilters is called.
        if (bundle != null) {
            loadFilters();
        }

        return rootView;
    }

    public final void loadFilters() {
        // The list is cleared to the placeholder at once. The title string is read here, on the
        // calling thread, for use in the worker.
        adapter.setItems(null);
        final String favoritesTitle = getString(R.string.cg);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                final List<FilterFavor> favors = FilterPrefs.loadFavors();
                List<String> hiddenIds = FilterPrefs.loadHiddenCategories();
                List<FilterCategory> categories = FilterCategoryLoader.loadAllCategories();
                // Pro categories are appended to the list returned by loadAllCategories, so that
                // list has to accept addAll.
                categories.addAll(FilterCategoryLoader.loadProCategories());

                final List<FilterRow> items = new ArrayList<>();
                for (FilterCategory category : categories) {
                    FilterRow categoryRow = new FilterRow();
                    categoryRow.type = 0;
                    // A hidden category is marked selected, which the adapter shows as collapsed.
                    categoryRow.selected = hiddenIds.contains(category.getCategoryId());
                    categoryRow.categoryId = category.getCategoryId();
                    categoryRow.filterId = "";
                    // Category rows and their filters share the category's label colour, with
                    // black as the fallback.
                    categoryRow.color = ColorUtils.parseColor(category.getLabelColor(), Color.BLACK);
                    categoryRow.title = category.getName();
                    categoryRow.children = new ArrayList<>();
                    items.add(categoryRow);

                    for (FilterItem filterItem : category.getFilterList()) {
                        FilterRow filterRow = new FilterRow();
                        filterRow.type = 2;
                        filterRow.selected = false;
                        filterRow.categoryId = category.getCategoryId();
                        filterRow.filterId = filterItem.getFilterId();
                        filterRow.color = ColorUtils.parseColor(category.getLabelColor(), Color.BLACK);
                        filterRow.title = filterItem.getName();
                        filterRow.thumbPath = filterItem.getThumbPath();
                        categoryRow.children.add(filterRow);
                    }
                }
                FilterRow favoritesRow = new FilterRow();
                favoritesRow.type = 1;
                favoritesRow.selected = false;
                favoritesRow.categoryId = "";
                favoritesRow.filterId = "";
                favoritesRow.color = Color.WHITE;
                favoritesRow.title = favoritesTitle;
                favoritesRow.children = new ArrayList<>();
                // Favourites keep their saved order, and saved pairs with no matching category and
                // filter id are dropped. The matched filter row object itself is added, so the
                // header and its category share it.
                for (FilterFavor favor : favors) {
                    for (FilterRow row : items) {
                        if (row.categoryId.equals(favor.getCategoryId())) {
                            for (FilterRow item : row.children) {
                                if (item.filterId.equals(favor.getFilterId())) {
                                    item.selected = true;
                                    favoritesRow.children.add(item);
                                }
                            }
                        }
                    }
                }
                // The header goes first because the adapter's getHeader reads index 0.
                items.add(0, favoritesRow);
                // postDelayed runs the handoff on the main thread after 200 ms, so the adapter is
                // changed only there.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        adapter.setItems(items);
                    }
                }, 200L);
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closes without saving.
            case R.id.az: {
                dismissPanel();
                break;
            }
            case R.id.mt: {
                // Saving happens only once rows are loaded. Favourites are written in the header's
                // current child order, which drags change.
                if (adapter.items != null && !adapter.items.isEmpty()) {
                    FilterRow header = adapter.items.get(0);
                    if (header.type == 1) {
                        List<FilterFavor> favors = new ArrayList<>();
                        if (header.children != null) {
                            for (FilterRow filterRow : header.children) {
                                favors.add(new FilterFavor(filterRow.categoryId, filterRow.filterId));
                            }
                        }
                        FilterPrefs.saveFavors(favors);
                    }
                    List<String> hiddenCategories = new ArrayList<>();
                    // Index 0 is the favourites header, so categories start at 1, and the
                    // collapsed ones are saved as hidden.
                    for (int i = 1; i < adapter.items.size(); i++) {
                        FilterRow filterRow = adapter.items.get(i);
                        if (filterRow.selected) {
                            hiddenCategories.add(filterRow.categoryId);
                        }
                    }
                    FilterPrefs.saveHiddenCategories(hiddenCategories);
                }
                // The panel is dismissed even when nothing was loaded to save.
                dismissPanel();
                break;
            }
        }
    }

    @Override
    public final boolean interceptBack() {
        // Back press closes the panel the same way as R.id.az, discarding changes.
        dismissPanel();
        return true;
    }

    private void dismissPanel() {
        // Does nothing unless the parent fragment is a FilterStoreFragment.
        Fragment panel = getParentFragment();
        if (panel instanceof FilterStoreFragment) {
            ((FilterStoreFragment) panel).setChildFragment(this, false);
        }
    }

}
