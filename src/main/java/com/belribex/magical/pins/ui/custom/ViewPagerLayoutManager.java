/*
 * Lays out a RecyclerView as a horizontal strip: item i sits i·interval pixels to the right of a
 * centred slot, and the whole strip is shifted left by offsetX. Layout measures item 0 once and
 * gives every item that size. Subclasses supply the interval and offsetY through computeInterval
 * and initVerticalOffset, which onLayoutChildren calls in that order after measuring, and they
 * style each placed child in transformChild. Scrolling only changes offsetX, clamped to
 * 0..(count−1)·interval, and then lays out the visible items again.
 */
package com.belribex.magical.pins.ui.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Horizontal pager: items sit interval pixels apart around the centre and scroll by offsetX;
 * subclasses give the interval, the vertical offset and the per-child transform.
 */
public abstract class ViewPagerLayoutManager extends RecyclerView.LayoutManager {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public OnPageChangeListener onPageChangeListener;
    protected int itemWidth;
    protected int itemHeight;
    protected int offsetX;
    protected int offsetY;
    protected float interval;
    private final boolean canScroll;

    public ViewPagerLayoutManager() {
        this(true);
    }

    public ViewPagerLayoutManager(boolean canScroll) {
        this.canScroll = canScroll;
    }

    protected abstract float computeInterval();

    protected abstract void initVerticalOffset();

    protected abstract void transformChild(View child, float distanceToCenter);

    protected int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, all views are recycled and the scroll resets, so the next data set starts
        // at item 0.
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offsetX = 0;
            return;
        }
        View first = recycler.getViewForPosition(0);
        measureChildWithMargins(first, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(first);
        itemHeight = getDecoratedMeasuredHeight(first);
        // Item 0 is only measured here; layoutItems lays it out again if it is on screen.
        recycler.recycleView(first);
        interval = computeInterval();
        initVerticalOffset();
        // Clamps only the upper end, so a list that shrank does not leave offsetX past the last
        // item.
        offsetX = Math.min(offsetX, maxOffset(state.getItemCount()));
        layoutItems(recycler, state.getItemCount());
    }

    private int maxOffset(int count) {
        // Example: 5 items with interval 300 → the last item is centred at offsetX 1200.
        return (int) (Math.max(0, count - 1) * interval);
    }

    private void layoutItems(RecyclerView.Recycler recycler, int count) {
        // All views are scrapped and the visible ones added back on every pass, so each layout and
        // each scroll step rebuilds the strip.
        detachAndScrapAttachedViews(recycler);
        // Example: width 1080, no padding, itemWidth 600 → centerLeft 240; with interval 500 and
        // offsetX 0, item 1 starts at 740.
        int centerLeft = (getAvailableWidth() - itemWidth) / 2 + getPaddingLeft();
        for (int i = 0; i < count; i++) {
            int left = (int) (centerLeft + i * interval - offsetX);
            // Items lying wholly left of 0, or starting past the right edge, get no view.
            if (left + itemWidth < 0 || left > getWidth()) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            layoutDecorated(child, left, offsetY, left + itemWidth, offsetY + itemHeight);
            transformChild(child, left - offsetX);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScroll;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        // Example: offsetX 900, max 1000, dx 300 → target 1000, consumed 100; returning less than
        // dx tells RecyclerView the edge was reached.
        int target = Math.max(0, Math.min(maxOffset(state.getItemCount()), offsetX + dx));
        int consumed = target - offsetX;
        offsetX = target;
        layoutItems(recycler, state.getItemCount());
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // Not clamped here; the next onLayoutChildren trims it to the last item.
        offsetX = (int) (position * interval);
        requestLayout();
    }

    public int getCurrentPosition() {
        // Example: interval 300, offsetX 460 → 1.53 → position 2; the guard returns 0 while
        // interval is still 0 before layout.
        return interval == 0 ? 0 : Math.round(offsetX / interval);
    }

    /** Distance to scroll so the nearest item sits in the centre. */
    public int getFixOffset() {
        // Continuing the example: 2·300 − 460 = 140, so offsetX needs 140 more pixels.
        return (int) (getCurrentPosition() * interval - offsetX);
    }
}
