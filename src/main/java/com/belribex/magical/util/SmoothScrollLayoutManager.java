package com.belribex.magical.util;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.belribex.magical.PagedSmoothScroller;

/**
 * 可使用平滑动画的LinearLayoutManager
 */
public class SmoothScrollLayoutManager extends LinearLayoutManager {

    private float millisPerInch = 300f;

    public SmoothScrollLayoutManager(final Context context) {
        super(context);
    }

    @Override
    public final void ʻ(final RecyclerView recyclerView, final int position) {

        final PagedSmoothScroller pagedSmoothScroller = new PagedSmoothScroller(recyclerView.getContext()) {
            @Override
            public final PointF computeScrollVectorForPosition(int targetPosition) {
                // Uses the layout manager's own direction so the scroller follows its orientation.
                return SmoothScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected final float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                // Time per pixel is millisPerInch spread over the screen density: at 300 ms per
                // inch and 480 dpi each pixel takes 0.625 ms, so a scroll covers an inch in the
                // same time on any screen.
                return millisPerInch / displayMetrics.densityDpi;
            }
        };
        pagedSmoothScroller.ˈ = position;
        startSmoothScroll(pagedSmoothScroller);
    }

}
