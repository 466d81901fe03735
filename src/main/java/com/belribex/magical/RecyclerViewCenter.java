/*
 * Scrolls a linear-layout RecyclerView so a given item starts at an offset computed from the view
 * width; a missing view, manager or adapter, or an out-of-range position, does nothing.
 */
package com.belribex.magical;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public final class RecyclerViewCenter {

    public static void centerItemInView(RecyclerView recyclerView, int position, float spacing, float rightSpacing) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager
                && recyclerView.getAdapter() != null && position >= 0 && position < recyclerView.getAdapter().getItemCount()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The offset is half the width left after padding and both spacing values, floored at
            // 0: width 1080 with no padding and spacing 200 and 80 gives 400.
            layoutManager.scrollToPositionWithOffset(position, (int) Math.max(0, recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight() - spacing - rightSpacing) / 2);
        }
    }
}
