/*
 * Replaces the linear layout manager's smooth scroll with a scroller whose speed comes from a
 * fixed milliseconds-per-inch value, so scroll speed toward a target position is set here rather
 * than by the scroller's default.
 */
package com.belribex.magical.util;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import android.support.v7.widget.LinearSmoothScroller;

/**
 * 可使用平滑动画的LinearLayoutManager
 */
public class SmoothScrollLayoutManager extends LinearLayoutManager {

    /**
     * Time to scroll one inch, which is divided by the screen density to get milliseconds per
     * pixel; at 480 dpi, 300 / 480 = 0.625 ms per pixel, so 1000 pixels take about 625 ms.
     */
    private float millisPerInch = 300f;

    public SmoothScrollLayoutManager(final Context context) {
        super(context);
    }

    @Override
    public final void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {

        // A new scroller is built on each call, and it asks this manager for the scroll direction
        // so it can head toward positions that are not laid out yet.
        final LinearSmoothScroller pagedSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public final PointF computeScrollVectorForPosition(int targetPosition) {
                return SmoothScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected final float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                return millisPerInch / displayMetrics.densityDpi;
            }
        };
        // The target must be set before the scroller is handed to the RecyclerView, which then
        // drives it frame by frame.
        pagedSmoothScroller.setTargetPosition(position);
        startSmoothScroll(pagedSmoothScroller);
    }

}
