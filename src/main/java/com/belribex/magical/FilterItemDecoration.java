/*
 * Sets spacing for the horizontal filter strip. The first item gets a 15dp left margin and the
 * last a 15dp right margin. Items are 1dp apart within a group and 7dp apart where a group ends.
 */
package com.belribex.magical;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belribex.magical.edit.fragment.filter.entity.FilterBean;

public final class FilterItemDecoration extends RecyclerView.ItemDecoration {

    private final int itemSpacing;
    private final int smallSpacing;
    private final int edgeSpacing;
    private FilterAdapter adapter;

    public FilterItemDecoration(FilterAdapter filterAdapter) {
        adapter = filterAdapter;
        itemSpacing = DensityUtils.dpToPx(MagicalApplication.instance, 7.0f);
        smallSpacing = DensityUtils.dpToPx(MagicalApplication.instance, 1.0f);
        edgeSpacing = DensityUtils.dpToPx(MagicalApplication.instance, 15.0f);
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        FilterBean filter = (FilterBean) adapter.getItem(position);
        FilterBean nextFilter = position < adapter.items.size() - 1 ? (FilterBean) adapter.getItem(position + 1) : null;

        int left = position == 0 ? edgeSpacing: 0;
        int right = smallSpacing;

        // 不同分组之间使用较大间距
        if (filter == null || !filter.isSameCategory(nextFilter) &&
            (!adapter.presetFilters.contains(filter) || !adapter.presetFilters.contains(nextFilter)) ||
            position == adapter.presetFilters.size() + 1) {
            // The wide gap applies when there is no bean, when the next item is in another
            // category unless both are presets, or at position presetFilters.size() + 1. With 3
            // presets, that is position 4.
            right = itemSpacing;
        }

        // 边缘项
        if (filter != null && position == adapter.items.size() - 1) {
            // The last item's edge margin overrides any wide gap chosen above.
            right = edgeSpacing;
        }

        rect.set(left, 0, right, 0);
    }
}
