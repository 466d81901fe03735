/*
 * Supplies item offsets for RecyclerView lists and grids: every item gets the four spacing values,
 * and items on the outer border also get the edge values. When both edge values are zero, as with
 * the four-argument constructor, every item gets the same spacing. Otherwise the span count and
 * orientation from the layout manager decide which items lie on each border. In both cases a
 * reversed layout swaps left with right and top with bottom. Layout managers other than linear,
 * grid and staggered grid throw IllegalStateException.
 */
package com.belribex.magical;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacingLeft;
    private int spacingTop;
    private int spacingRight;
    private int spacingBottom;
    /**
     * edgeLeft and edgeRight are set to 0 by both constructors; only the top and bottom edges come
     * from callers.
     */
    private int edgeLeft;
    private int edgeTop;
    private int edgeRight;
    private int edgeBottom;

    public GridSpacingItemDecoration(int spacingLeft, int spacingTop, int spacingRight, int spacingBottom) {
        this(spacingLeft, spacingTop, spacingRight, spacingBottom, 0, 0);
    }

    public GridSpacingItemDecoration(int spacingLeft, int spacingTop, int spacingRight, int spacingBottom, int edgeTop, int edgeBottom) {
        this.spacingLeft = spacingLeft;
        this.spacingTop = spacingTop;
        this.spacingRight = spacingRight;
        this.spacingBottom = spacingBottom;
        this.edgeLeft = 0;
        this.edgeTop = edgeTop;
        this.edgeRight = 0;
        this.edgeBottom = edgeBottom;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // -1 means the view has no adapter position, and the base implementation handles it.
        if (position == -1) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }
        int itemCount;
        int left;
        int top;
        int right;
        int bottom;
        // Because edgeLeft and edgeRight are always 0, this test comes down to edgeTop and
        // edgeBottom both being 0.
        if (edgeLeft == 0 && edgeTop == 0 && edgeRight == 0 && edgeBottom == 0) {
            if (!isReverseLayout(parent)) {
                left = spacingLeft;
                top = spacingTop;
                right = spacingRight;
                bottom = spacingBottom;
            } else {
                // A reversed layout swaps each pair so the offsets mirror the reversed item order.
                left = spacingRight;
                top = spacingBottom;
                right = spacingLeft;
                bottom = spacingTop;
            }
            outRect.set(left, top, right, bottom);
        } else {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            int spanCount;
            // GridLayoutManager extends LinearLayoutManager, so it must be tested before the
            // linear branch, or a grid would be treated as one span.
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            } else if (layoutManager instanceof GridLayoutManager) {
                spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            } else if (layoutManager instanceof LinearLayoutManager) {
                spanCount = 1;
            } else {
                throw new IllegalStateException("Unsupported LayoutManager.");
            }
            itemCount = state.getItemCount();
            if (spanCount == 1) {
                // 1 is the vertical orientation
                if (getOrientation(parent) != 1) {
                    // Position 0 is tested before the last position, here and in the vertical
                    // case, so a one-item list is treated only as the first item.
                    if (position == 0) {
                        left = spacingLeft + edgeLeft;
                        top = spacingTop + edgeTop;
                        right = spacingRight;
                        bottom = spacingBottom + edgeBottom;
                    } else if (itemCount > 0 && position == itemCount - 1) {
                        left = spacingLeft;
                        top = spacingTop + edgeTop;
                        right = spacingRight + edgeRight;
                        bottom = spacingBottom + edgeBottom;
                    } else {
                        left = spacingLeft;
                        top = spacingTop + edgeTop;
                        right = spacingRight;
                        bottom = spacingBottom + edgeBottom;
                    }
                } else {
                    // Vertical list: every item gets the side edges, the first adds edgeTop and
                    // the last adds edgeBottom.
                    if (position == 0) {
                        left = spacingLeft + edgeLeft;
                        top = spacingTop + edgeTop;
                        right = spacingRight + edgeRight;
                        bottom = spacingBottom;
                    } else if (itemCount > 0 && position == itemCount - 1) {
                        left = spacingLeft + edgeLeft;
                        top = spacingTop;
                        right = spacingRight + edgeRight;
                        bottom = spacingBottom + edgeBottom;
                    } else {
                        left = spacingLeft + edgeLeft;
                        top = spacingTop;
                        right = spacingRight + edgeRight;
                        bottom = spacingBottom;
                    }
                }
            } else {
                // rest is the number of items in an incomplete last row or column; 0 means that
                // row or column is full.
                int rest = itemCount % spanCount;
                if (getOrientation(parent) == 1) {
                    boolean isFirstRow = (position / spanCount == 0);
                    // Example with spanCount 3: 10 items give rest 1, so only position 9 is in the
                    // last row; 9 items give rest 0, so positions above 5, that is 6 to 8, are.
                    boolean isLastRow = (rest != 0 && position > itemCount - rest - 1) || (rest == 0 && position > itemCount - spanCount - 1);
                    // The cell index comes straight from the position, which treats every item as
                    // filling exactly one cell.
                    int i = position % spanCount;
                    // The first column gets edgeLeft and the last column edgeRight; the first and
                    // last rows get edgeTop and edgeBottom.
                    if (i == 0) {
                        left = spacingLeft + edgeLeft;
                        top = isFirstRow ? (spacingTop + edgeTop) : spacingTop;
                        right = spacingRight;
                        bottom = isLastRow ? (spacingBottom + edgeBottom) : spacingBottom;
                    } else if (i + 1 == spanCount) {
                        left = spacingLeft;
                        top = isFirstRow ? (spacingTop + edgeTop) : spacingTop;
                        right = spacingRight + edgeRight;
                        bottom = isLastRow ? (spacingBottom + edgeBottom) : spacingBottom;
                    } else {
                        left = spacingLeft;
                        top = isFirstRow ? (spacingTop + edgeTop) : spacingTop;
                        right = spacingRight;
                        bottom = isLastRow ? (spacingBottom + edgeBottom) : spacingBottom;
                    }
                } else {
                    // Horizontal grid: each run of spanCount positions forms one column, so the
                    // first run gets edgeLeft and the last run edgeRight, while index 0 in a
                    // column touches the top and the last index the bottom.
                    boolean isFirstColumn = (position / spanCount == 0);
                    boolean isLastColumn = (rest != 0 && position > itemCount - rest - 1) || (rest == 0 && position > itemCount - spanCount - 1);
                    int i = position % spanCount;
                    if (i == 0) {
                        left = isFirstColumn ? (spacingLeft + edgeLeft) : spacingLeft;
                        top = spacingTop + edgeTop;
                        right = isLastColumn ? (spacingRight + edgeRight) : spacingRight;
                        bottom = spacingBottom;
                    } else if (i + 1 == spanCount) {
                        left = isFirstColumn ? (spacingLeft + edgeLeft) : spacingLeft;
                        top = spacingTop;
                        right = isLastColumn ? (spacingRight + edgeRight) : spacingRight;
                        bottom = spacingBottom + edgeBottom;
                    } else {
                        left = isFirstColumn ? (spacingLeft + edgeLeft) : spacingLeft;
                        top = spacingTop;
                        right = isLastColumn ? (spacingRight + edgeRight) : spacingRight;
                        bottom = spacingBottom;
                    }
                }
            }
            int l;
            int t;
            int r;
            int b;
            // The swap comes after the border choice, so border tests use logical positions while
            // the offsets follow the reversed drawing direction.
            if (!isReverseLayout(parent)) {
                l = left;
                t = top;
                r = right;
                b = bottom;
            } else {
                l = right;
                t = bottom;
                r = left;
                b = top;
            }
            outRect.set(l, t, r, b);
        }
    }

    /**
     * Returns the layout manager's orientation constant, where 1 is vertical and 0 horizontal; it
     * uses the same instanceof order as the span lookup.
     */
    private static int getOrientation(RecyclerView recyclerView) {
        int orientation;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof GridLayoutManager) {
            orientation = ((GridLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) layoutManager).getOrientation();
        } else {
            throw new IllegalStateException("Unsupported LayoutManager.");
        }
        return orientation;
    }

    /**
     * Throws for unsupported managers, like the span and orientation lookups.
     */
    private static boolean isReverseLayout(RecyclerView recyclerView) {
        boolean reverse;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            reverse = ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
        } else if (layoutManager instanceof GridLayoutManager) {
            reverse = ((GridLayoutManager) layoutManager).getReverseLayout();
        } else if (layoutManager instanceof LinearLayoutManager) {
            reverse = ((LinearLayoutManager) layoutManager).getReverseLayout();
        } else {
            throw new IllegalStateException("Unsupported LayoutManager.");
        }
        return reverse;
    }
}
