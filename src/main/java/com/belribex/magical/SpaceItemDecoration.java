/*
 * Adds spacing around RecyclerView items. Grid items share each gap evenly across columns, and
 * linear items get half gaps between neighbours and none at the list's ends.
 */
package com.belribex.magical;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    // 分割线高度
    private int space;
    // Grid每行列数
    private int spanCount;
    private int orientation = HORIZONTAL;
    private static final int HORIZONTAL = 0;

    public SpaceItemDecoration(int size, int spanCount) {
        this.space = size;
        this.spanCount = spanCount;
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView recyclerView, final RecyclerView.State state) {
        int position = recyclerView.getChildAdapterPosition(view);
        // Counts adapter items, not attached child views.
        int lastPosition = state.getItemCount() - 1;
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first. With space 30
        // and 3 columns, columns 0, 1 and 2 get left 0, 10, 20 and right 20, 10, 0, so each gap
        // between neighbours is 30 and the outer edges are 0. Every row, including the first, gets
        // top space.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            int column = position % spanCount;
            outRect.left = space * column / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
            outRect.top = space;
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            if (orientation == HORIZONTAL) {
                // Two neighbours meet with space / 2 on each side, so an odd space of 15 leaves a
                // gap of 14.
                if (position != 0) {
                    outRect.left = space / 2;
                } else {
                    outRect.left = 0;
                }
                if (position != lastPosition) {
                    outRect.right = space / 2;
                } else {
                    outRect.right = 0;
                }
            } else {
                if (position != 0) {
                    outRect.top = space;
                } else {
                    outRect.top = 0;
                }
                if (position != lastPosition) {
                    outRect.bottom = space / 2;
                } else {
                    outRect.bottom = 0;
                }
            }
        }
    }
}
